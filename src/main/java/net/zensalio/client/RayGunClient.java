package net.zensalio.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.entity.OrbitalBeam;
import net.zensalio.item.RayGunItem;

/**
 * Client half of the ray guns: equip and scope sounds, releasing the scope
 * early with a fresh attack press, a client-side sight entity while scoping,
 * and the screen fades, flashes and camera shake from the nearest orbital
 * beam.
 */
public final class RayGunClient {

    private RayGunClient() {}

    private static Item lastMain;
    private static OrbitalBeam sight;
    private static boolean wasScoping;

    public static void tick(Minecraft mc) {
        LocalPlayer p = mc.player;
        ClientLevel level = mc.level;
        if (p == null || level == null) {
            lastMain = null;
            wasScoping = false;
            // near is cleared here, but not while paused, so fades and shake hold during a pause.
            near = null;
            dropSight();
            return;
        }

        // Nothing advances while paused.
        if (mc.isPaused()) return;

        // Play the equip sound when a ray gun enters the main hand.
        Item main = p.getMainHandItem().getItem();
        // Compares items, not stacks, so swapping between two of the same gun plays no sound.
        if (main != lastMain) {
            if (main instanceof RayGunItem rg) {
                p.playSound(rg.omni() ? ModRegistry.OMNI_EQUIP.get()
                        : ModRegistry.RAY_GUN_EQUIP.get(), 1.0F, 1.0F);
            }
            lastMain = main;
        }

        // Scope sound when scoping starts.
        ItemStack using = p.isUsingItem() ? p.getUseItem() : ItemStack.EMPTY;
        boolean scoping = using.getItem() instanceof RayGunItem;
        if (scoping && !wasScoping) {
            boolean omni = ((RayGunItem) using.getItem()).omni();
            mc.getSoundManager().play(omni
                    ? SimpleSoundInstance.forUI(ModRegistry.OMNI_SCOPE.get(), 1.0F, 1.0F)
                    : SimpleSoundInstance.forUI(ModRegistry.RAY_GUN_SCOPE.get(), 1.0F));
        }
        wasScoping = scoping;

        // A fresh attack press after at least 20 ticks of scoping releases
        // the item use.
        boolean atk = mc.options.keyAttack.isDown();
        // Needs a new press, no open screen and at least 20 ticks of use.
        if (scoping && atk && !attackWasDown && mc.gui.screen() == null
                && mc.gameMode != null && p.getTicksUsingItem() >= 20) {
            mc.gameMode.releaseUsingItem(p);
            // Cleared so the sight is dropped on this same tick.
            scoping = false;
        }
        attackWasDown = atk;

        // One client-side sight entity follows the player while scoping.
        if (scoping) {
            boolean omniSight = ((RayGunItem) using.getItem()).omni();
            if (sight == null || sight.isRemoved() || sight.level() != level
                    || sight.power() > 1.01F != omniSight) {
                dropSight();
                sight = OrbitalBeam.sight(level, omniSight);
                // A null sight is retried on the next tick.
                if (sight != null) {
                    sight.snapTo(p.getX(), p.getY(), p.getZ());
                    level.addEntity(sight);
                }
            } else {
                sight.snapTo(p.getX(), p.getY(), p.getZ());
            }
        } else {
            dropSight();
        }

        // Track the nearest kind 3/4 beam by horizontal distance to its target.
        near = null;
        // Rebuilt from scratch each tick; distance ignores height, and only kinds 3 and 4 count.
        nearD = Double.MAX_VALUE;
        for (Entity e : level.entitiesForRendering()) {
            if (!(e instanceof OrbitalBeam b) || (b.kind() != 3 && b.kind() != 4)) continue;
            Vec3 tgt = b.target();
            double d = Math.sqrt(Math.pow(tgt.x - p.getX(), 2)
                    + Math.pow(tgt.z - p.getZ(), 2));
            if (d < nearD) {
                nearD = d;
                near = b;
            }
        }
    }

    private static void dropSight() {
        if (sight != null) {
            if (!sight.isRemoved()) sight.discard();
            sight = null;
        }
    }

    /** Nearest tracked beam and its horizontal distance. */
    private static OrbitalBeam near;
    private static double nearD = Double.MAX_VALUE;

    static void screen(GuiGraphicsExtractor g, int w, int h, float a) {
        if (near == null || near.isRemoved()) return;
        float birth = near.time(a);
        double d = nearD;
        // Kind 4 draws the colour-cycling flash.
        boolean omni = near.kind() == 4;

        // Fade to black between ticks 60 and 80 for viewers near the target.
        if (birth >= 60f && birth < 80f) {
            // Full strength within 200 blocks, none past 350; for example, time 70 at 275 blocks
            // gives 0.25 × 0.5 = 0.125, alpha 30.
            float k = (float) Math.pow((birth - 60f) / 20f, 2)
                    * Mth.clamp(1f - (float) (d - 200.0) / 150f, 0f, 1f);
            if (k > 0.004f) g.fill(0, 0, w, h, ARGB.color((int) (240f * k), 0, 0, 0));
        }
        if (birth < 720f) return;
        // Strike flash and afterglow, falling off with distance.
        float since = birth - 720f;
        // Full within 100 blocks, none past 600.
        float falloff = Mth.clamp(1f - (float) (d - 100.0) / 500f, 0f, 1f);

        // The flash falls off quadratically over 1.5 ticks; the afterglow starts at 0.3 and fades
        // over 14 ticks. At time 0, k is 1.25 before falloff, so alpha is clamped.
        float flash = since < 1.5f ? (1f - since / 1.5f) * (1f - since / 1.5f) : 0f;
        float bed = 0.3f * (1f - Mth.clamp(since / 14f, 0f, 1f));
        float k = (flash * 0.95f + bed) * falloff;
        if (k <= 0.004f) return;
        if (omni) {
            // The hue cycles once per 100 ticks of beam time.
            int shift = Mth.hsvToRgb((birth * 0.01f) % 1f, 0.25f, 1f);
            int r = (shift >> 16) & 0xff, gg = (shift >> 8) & 0xff, b = shift & 0xff;
            g.fill(0, 0, w, h, ARGB.color((int) (255f * Math.min(1f, k)), r, gg, b));
        } else {
            g.fill(0, 0, w, h, ARGB.color((int) (255f * Math.min(1f, k)), 225, 250, 250));
        }
    }

    /** Whether a tracked beam is still present. */
    public static boolean active() {
        return near != null && !near.isRemoved();
    }

    /** Camera shake from the nearest beam: a build-up before the strike,
     *  then a strong jolt that decays, all falling off with distance. */
    public static float shake(Vec3 cam, float a) {
        if (near == null || near.isRemoved()) return 0f;
        float birth = near.time(a);
        Vec3 tgt = near.target();
        double horiz = Math.sqrt(Math.pow(tgt.x - cam.x, 2) + Math.pow(tgt.z - cam.z, 2));
        // Falls off linearly to nothing at 450 blocks.
        float atten = Mth.clamp(1f - (float) horiz / 450f, 0f, 1f);
        float s = 0f;
        if (birth >= 400f && birth < 720f) {
            // Rises from 0 to 0.3 over ticks 400..720.
            s += 0.3f * (birth - 400f) / 320f * atten; // build-up before the strike
        }
        if (birth >= 720f) {
            float since = birth - 720f;
            // A 3.5 jolt that decays over 60 ticks, plus a 0.5 tail that decays over 240.
            s += 3.5f * (1f - FxDraw.smooth(since / 60f)) * atten;
            s += 0.5f * (1f - FxDraw.smooth(since / 240f)) * atten;
        }
        return s;
    }

    /** Attack key state last tick, to detect fresh presses. */
    private static boolean attackWasDown;
}
