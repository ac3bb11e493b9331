package net.zensalio.client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.zensalio.ModRegistry;
import net.zensalio.entity.CreepypastaEntity;
import net.zensalio.item.HollowArmorItem;

/**
 * Client-side aura glow for players wearing the Saint's Crown: per-player
 * state is kept only while it matters and is updated once per client
 * tick. The glow ramps up while a creepypasta menaces the wearer (with a
 * kindle sound on menace start) and fades out afterwards, with a short
 * release animation when a bright glow ends.
 */
public final class SaintAura {
    private SaintAura() {
    }

    private static final class Glow {
        float prev;
        float cur;
        boolean lit;
        int release;
        int kindleCooldown;
        int kindle;
        boolean seen;
    }

    private static final int RELEASE_TICKS = 9; // ~0.45 s crown "power down"
    private static final int KINDLE_COOLDOWN = 160;
    private static final int KINDLE_TICKS = 14;

    /**
     * Keyed by entity id. Entries persist across ticks until removed below.
     */
    private static final Map<Integer, Glow> GLOWS = new HashMap<>();

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(SaintAura::onClientTick);
    }

    public static void onClientTick(Minecraft client) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // While paused, all state freezes. With no level, every entry is dropped, since the old
        // ids no longer apply.
        if (level == null || mc.isPaused()) {
            if (level == null) GLOWS.clear();
            return;
        }
        // seen is cleared for every entry here and set again only for players still present, so
        // departed players are removed below.
        for (Glow g : GLOWS.values()) g.seen = false;
        for (AbstractClientPlayer player : level.players()) {
            boolean crown = player.getItemBySlot(EquipmentSlot.HEAD).getItem()
                    instanceof HollowArmorItem h && h.helmet() == HollowArmorItem.Helmet.SAINTS_CROWN;
            Glow g = GLOWS.get(player.getId());
            // No entry is created for a player without the crown. An existing entry is kept so
            // unequipping can switch it off.
            if (!crown && g == null) continue;
            if (g == null) {
                g = new Glow();
                GLOWS.put(player.getId(), g);
            }
            g.seen = true;
            boolean menaced = false;
            if (crown && player.isAlive()) {
                // Only creepypastas within 20 blocks that are menacing this exact player count.
                for (CreepypastaEntity c : level.getEntitiesOfClass(CreepypastaEntity.class,
                        player.getBoundingBox().inflate(20.0))) {
                    if (c.isAlive() && c.getMenacing() == player.getId()) {
                        menaced = true;
                        break;
                    }
                }
            }
            tick(level, player, g, menaced, crown);
        }
        // drop players no longer present and fully idle entries
        Iterator<Map.Entry<Integer, Glow>> it = GLOWS.entrySet().iterator();
        while (it.hasNext()) {
            Glow g = it.next().getValue();
            // A nonzero kindleCooldown keeps an idle entry alive, so the sound cooldown survives
            // the glow fading out.
            if (!g.seen || (g.cur <= 0f && g.prev <= 0f && g.release <= 0 && g.kindleCooldown <= 0)) it.remove();
        }
    }

    private static void tick(ClientLevel level, AbstractClientPlayer player, Glow g, boolean menaced, boolean crown) {
        g.prev = g.cur;
        if (g.kindleCooldown > 0) g.kindleCooldown--;
        if (g.release > 0) g.release--;
        if (g.kindle > 0) g.kindle--;
        // Rising edge of menace. The animation restarts every time, but the sound plays at most
        // once per 160 ticks.
        if (menaced && !g.lit) {
            // the halo just lit: start the kindle animation and play the sound
            g.kindle = KINDLE_TICKS;
            if (g.kindleCooldown <= 0) {
                level.playLocalSound(player.getX(), player.getEyeY(), player.getZ(),
                        ModRegistry.CROWN_KINDLE.get(), SoundSource.PLAYERS, 0.9f, 1f, false);
                g.kindleCooldown = KINDLE_COOLDOWN;
            }
        } else if (!menaced && g.lit && crown && g.cur > 0.5f) {
            // a bright halo going out plays the release animation
            g.release = RELEASE_TICKS;
        }
        g.lit = menaced;
        if (!crown) {
            g.cur = 0f; // unequipped: instantly off
            g.release = 0;
        } else if (menaced) {
            // From 0, full glow takes 12 ticks. The fade takes about 17 ticks, or 12 while
            // releasing.
            g.cur = Math.min(1f, g.cur + 0.09f);
        } else {
            // linear fade, faster while releasing
            g.cur = Math.max(0f, g.cur - (g.release > 0 ? 0.09f : 0.06f));
        }

        // ember puffs when notably aura'd; skip your own crown in first person
        Minecraft mc = Minecraft.getInstance();
        boolean ownView = player == mc.player && mc.options.getCameraType().isFirstPerson();
        if (g.cur > 0.4f && !ownView && !player.isInvisible()
                && level.getRandom().nextFloat() < 0.25f * g.cur) {
            // slightly behind the head in yaw, just above the head
            float yaw = player.yHeadRot * 0.017453292f;
            double back = 0.12; // minecraft fwd = (-sin, +cos)
            double ex = player.getX() + Mth.sin(yaw) * back;
            double ez = player.getZ() - Mth.cos(yaw) * back;
            double ey = player.getY() + player.getBbHeight() + 0.35;
            level.addParticle(new DustParticleOptions(0xB3141C, 0.55f),
                    ex + (level.getRandom().nextDouble() - 0.5) * 0.25, ey + level.getRandom().nextDouble() * 0.15,
                    ez + (level.getRandom().nextDouble() - 0.5) * 0.25, 0, 0.02, 0);
        }
    }

    /** Interpolated aura 0..1 for the render frame. */
    public static float strength(int playerId, float partialTick) {
        Glow g = GLOWS.get(playerId);
        return g == null ? 0f : Mth.lerp(partialTick, g.prev, g.cur);
    }

    /** Kindle popup 0..1 while the crown snaps open, else 0. */
    public static float kindle(int playerId, float partialTick) {
        Glow g = GLOWS.get(playerId);
        if (g == null || g.kindle <= 0) return 0f;
        // Runs 1 → 0 over the 14 kindle ticks.
        return Mth.clamp((g.kindle - partialTick) / (float) KINDLE_TICKS, 0f, 1f);
    }

    /** Crown release power-down 0..1 (0 idle -> 1 spun shut), else 0. */
    public static float release(int playerId, float partialTick) {
        Glow g = GLOWS.get(playerId);
        if (g == null || g.release <= 0) return 0f;
        // Runs 0 → 1 as release counts down from 9.
        return Mth.clamp((RELEASE_TICKS - g.release + partialTick) / (float) RELEASE_TICKS, 0f, 1f);
    }
}
