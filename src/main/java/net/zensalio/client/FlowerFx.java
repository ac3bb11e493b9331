package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.zensalio.entity.GreatFlower;

/**
 * The Great Flower's tendrils: curves are extracted into the render state's tendril slots and drawn as flesh strips
 * through {@link GardenerFx#flesh}.
 */
public final class FlowerFx {

    private FlowerFx() {}

    /** Writes this frame's tendril curves into the render state's tendril slots. */
    public static void extract(GreatFlower f, CreepyRenderState s, float partialTick) {
        // Cleared before any early return so a dead or withered flower keeps no tendrils from the
        // previous frame.
        s.tendrilCount = 0;
        if (!f.isAlive() || f.isWithered()) return;       // no tendrils on a dead or withered flower
        Vec3 feet = f.getPosition(partialTick);
        Vec3 throat = new Vec3(0, 1.6, 0);
        float t = s.time, mt = s.moveTime;
        int move = s.move;
        boolean stirred = s.action == 1;

        // idle tendrils swaying around the throat; more and faster when stirred or lashing
        int idle = move != 3 && move != 4 ? stirred ? 5 : 3 : 5;
        for (int i = 0; i < idle && s.tendrilCount < 6; i++) {
            // The 2.39 rad step spreads tendrils around the throat, and the entity id offset keeps
            // neighbouring flowers from swaying in step.
            float ph = i * 2.39f + s.entityId * 0.37f;
            float speed = !stirred && move != 4 ? 1f : 1.8f;
            double a = ph + 0.45 * Mth.sin(t * 0.011f * speed + ph);
            double len = 1.3 + 0.5 * Mth.sin(t * 0.017f * speed + ph * 1.3f) + (move == 4 ? 1.2 : 0.0);
            double up = 0.9 + 0.6 * Mth.sin(t * 0.023f * speed + ph * 0.7f);
            Vec3 to = throat.add(Math.cos(a) * len, up, Math.sin(a) * len);
            float lash = move == 4 ? 0.6f : 0f;
            put(s, to, 1f, 0f, 0.2f, 0.22f + 0.1f * (stirred ? 1f : 0f) + lash);
        }

        // latched onto a victim: a tendril runs out to it over the first 8 ticks of the move
        if (move == 2 && f.latched() >= 0) {
            Entity e = f.level().getEntity(f.latched());
            if (e != null) {
                // The tip is stored relative to the flower's feet and aimed at 55% of the victim's
                // height.
                Vec3 to = e.getPosition(partialTick).add(0, e.getBbHeight() * 0.55, 0).subtract(feet);
                float out = smooth(mt / 8f);
                float taut = 0.35f + 0.4f * (0.5f + 0.5f * Mth.sin(t * 0.3f)); // a slow tension wobble
                put(s, to, out, taut, 0.28f, 0.08f);
            }
        }
        // yanking a victim: the tendril extends, holds, then retracts before tick 18
        if (move == 1) {
            Entity e = f.level().getEntity((int) f.moveParam());
            if (e != null) {
                Vec3 to = e.getPosition(partialTick).add(0, e.getBbHeight() * 0.5, 0).subtract(feet);
                // Zero until tick 1, fully out by tick 8, held to tick 10, and gone at tick 18.
                float out = env(mt, 1f, 8f, 10f, 18f);
                put(s, to, out, 0.7f, 0.26f, 0.05f);
            }
        }
        // feasting: tendrils wrapped around the prey
        feast(f, s, feet, mt, partialTick);
        // swallowing: three tendrils reach out along the prey's height, staggered in time
        if (move == 3 && f.prey() >= 0) {
            Entity e = f.level().getEntity(f.prey());
            if (e != null && !e.isInvisible()) {
                Vec3 at = e.getPosition(partialTick).subtract(feet);
                float out = smooth(mt / 22f);
                float heave = 0.5f + 0.5f * Mth.sin(mt * 0.9f);
                float taut = mt < 22f ? 0.2f : 0.55f + 0.35f * heave;                   // taut only once fully extended
                put(s, at.add(0.00, 0.4, 0.00), out, taut, 0.32f, 0.10f);
                // Starting 3 and 6 ticks later, smooth clamps these to 0 before then, so put skips
                // them until their turn.
                put(s, at.add(0.25, 1.2, 0.10), smooth((mt - 3f) / 22f), taut, 0.28f, 0.12f);
                put(s, at.add(-0.20, 2.0, -0.15), smooth((mt - 6f) / 22f), taut, 0.24f, 0.14f);
            }
        }
    }

    /** adds up to 3 curves gripping the prey while feasting, for the first 32 ticks of the move. */
    private static void feast(GreatFlower f, CreepyRenderState s, Vec3 feet, float mt, float partialTick) {
        if (s.move != 6 || f.prey() < 0) return;          // not feasting
        Entity e = f.level().getEntity(f.prey());
        // No feast tendrils once the move passes tick 32.
        if (e == null || mt > 32f) return;
        Vec3 at = e.getPosition(partialTick).subtract(feet);
        double h = e.getBbHeight();
        float taut = 0.6f + 0.3f * (0.5f + 0.5f * Mth.sin(mt * 1.1f));
        // three tendrils at different heights, staggered in time
        put(s, at.add(0.0, h * 0.25, 0.0),      1.0f,                   taut, 0.30f, 0.10f); // low
        // The mid tendril is fully out at tick 4 and the high one at tick 6. The low one is out
        // from the first tick.
        put(s, at.add(0.15, h * 0.60, 0.10),    smooth(mt / 4f),        taut, 0.26f, 0.12f); // mid
        put(s, at.add(-0.15, h * 0.90, -0.10),  smooth((mt - 2f) / 4f), taut, 0.22f, 0.14f); // high
    }

    /**
     * Stores one tendril slot: tip {@code to} relative to the flower, extension, tautness, thickness, writhe.
     * Does nothing when {@code out <= 0.01} or all slots are used.
     */
    private static void put(CreepyRenderState s, Vec3 to, float out, float taut, float thick, float writhe) {
        // Calls past the last slot are dropped silently. The idle tendrils are written first, so
        // they keep their slots ahead of the grip tendrils.
        if (s.tendrilCount >= s.tendrils.length || out <= 0.01f) return;
        float[] r = s.tendrils[s.tendrilCount++];
        r[0] = (float) to.x; r[1] = (float) to.y; r[2] = (float) to.z;
        // Only the extension is clamped. Tautness, thickness and writhe are stored as given.
        r[3] = Mth.clamp(out, 0f, 1f); r[4] = taut; r[5] = thick; r[6] = writhe;
    }

    /** Draws the stored tendrils from {@code throat} as flesh strips. */
    public static void submit(PoseStack ps, SubmitNodeCollector collector, Vec3 throat, CreepyRenderState s) {
        for (int i = 0; i < s.tendrilCount; i++) {
            float[] r = s.tendrils[i];
            Vec3 to = new Vec3(r[0], r[1], r[2]);
            // The time offset of 13 per slot keeps the strips from writhing in step.
            GardenerFx.flesh(ps, collector, throat, to, r[3], r[4], r[5], r[5] * 0.35f, r[6], s.lightCoords, s.time + i * 13f);
        }
    }

    /** smoothstep on x clamped to [0, 1]. */
    private static float smooth(float x) {
        x = Mth.clamp(x, 0f, 1f);
        // For example, 0.5 maps to 0.5 and 0.25 maps to 0.15625. The slope is zero at both ends.
        return x * x * (3f - 2f * x);
    }

    /** envelope: 0 outside (a, d), ramps in over a..b, holds 1 over b..c, ramps out over c..d. */
    private static float env(float t, float a, float b, float c, float d) {
        if (t <= a || t >= d) return 0f;
        if (t < b) return smooth((t - a) / (b - a));   // ramp in
        if (t <= c) return 1f;                          // held
        return 1f - smooth((t - c) / (d - c));          // release
    }
}
