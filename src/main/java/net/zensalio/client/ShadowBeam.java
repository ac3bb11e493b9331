/*
 * Draws an animated beam from a muzzle point toward a target by sampling a wobbling spine of
 * SEGMENTS + 1 points, deriving per-point widths, and submitting ribbons, spiral threads, seeded
 * arcs and billboards to the collector. `submit` turns power and the on flag into head and tail
 * fractions, so the visible span grows from the muzzle while switching on and shrinks toward the
 * tip while switching off. When FxDraw.solidFx() is true, the same spine and core widths go to
 * submitSolid, which draws opaque geometry instead and ends the frame. The hell flag swaps between
 * two colour palettes throughout.
 */
package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The shadow beam: a dark core ribbon between glowing fringes, a pair of threads
 * spiralling around it, jittering arcs and orbs at the muzzle and tip. The beam
 * extends from the muzzle while switching on and retracts from its tail while
 * switching off.
 */
public final class ShadowBeam {
    /**
     * Number of spine intervals; every per-point array holds SEGMENTS + 1 entries so both ends are
     * sampled.
     */
    private static final int SEGMENTS = 32;

    private ShadowBeam() {
    }

    /**
     * Draws one frame: time drives every animation, power scales widths and alphas, on chooses
     * extending versus retracting, and hell selects the palette.
     */
    public static void submit(PoseStack poseStack, SubmitNodeCollector collector, Vec3 from, Vec3 to, Vec3 camera,
            Quaternionf camRot, float time, float power, boolean on, boolean hell) {
        if (power <= 0.01f) { return; }
        Vec3 d = to.subtract(from);
        double len = d.length();
        // Very short beams are skipped, which also keeps the normalising division below away from
        // zero.
        if (len < 0.1) { return; }
        Vec3 dir = d.scale(1.0 / len);
        Vector3f right = FxDraw.right(camRot);
        Vector3f up = FxDraw.up(camRot);

        // The head extends while switching on; the tail retracts while switching off.
        float head = on ? Mth.clamp((power - 0.05f) / 0.55f, 0f, 1f) : 1f;
        // Examples: switching on, power 0.05 gives head 0 and power 0.325 gives head 0.5;
        // switching off, power 0.3 gives tail 0.5, so the muzzle half is already gone.
        float tail = on ? 0f : 1f - Mth.clamp(power / 0.6f, 0f, 1f);
        // Nothing is drawn while the visible span is under 1% of the beam, such as just after
        // switch-on.
        if (head - tail < 0.01f) { return; }

        // The helper axis is chosen so it is never nearly parallel to dir; n1 and n2 then form a
        // perpendicular frame used for wobble, threads and arcs.
        Vec3 up0 = Math.abs(dir.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 n1 = dir.cross(up0).normalize();
        Vec3 n2 = dir.cross(n1).normalize();
        float flow = time * 0.09f;

        Vec3[] spine = new Vec3[SEGMENTS + 1];
        float[] wFringe = new float[SEGMENTS + 1];
        float[] wRed = new float[SEGMENTS + 1];
        float[] wCore = new float[SEGMENTS + 1];
        // Each sample maps i onto a fraction s between tail and head, so the samples always cover
        // only the visible span.
        for (int i = 0; i <= SEGMENTS; i++) {
            float s = Mth.lerp(i / (float) SEGMENTS, tail, head);
            // env is 0 at both beam ends and 1 at the middle, so the wobble vanishes at muzzle and
            // target and the spine stays anchored there.
            float env = Mth.sin(s * Mth.PI);
            // Two sines with unrelated frequencies make each sideways wobble irregular; peak
            // offset is about 1.6 × 0.07 ≈ 0.11.
            float w1 = (Mth.sin(s * 23f + time * 0.9f) + 0.6f * Mth.sin(s * 51f - time * 1.7f)) * 0.07f * env;
            float w2 = (Mth.cos(s * 19f - time * 1.1f) + 0.6f * Mth.sin(s * 43f + time * 2.3f)) * 0.07f * env;
            spine[i] = from.add(dir.scale(len * s)).add(n1.scale(w1)).add(n2.scale(w2));
            // Travelling brightness pulses along the beam.
            float pulse = (float) Math.pow(Math.max(0f, Mth.sin((float) (s * len) * 1.3f - time * 0.8f)), 6);
            // pulse is a clipped sine raised to the sixth power, giving narrow peaks spaced by
            // world distance (about 4.8 units) whatever the length; body runs from 0.55 at the
            // ends to 1.0 mid-beam, with ±15% shimmer and up to +55% under a pulse.
            float body = (0.55f + 0.45f * Mth.sqrt(Math.max(0f, env)))
                    * (1f + 0.15f * Mth.sin(s * 37f + time * 3f)) * (1f + 0.55f * pulse);
            // Tapers widths to zero within 0.5 world units of head and tail; when tail is 0 the
            // added 1 keeps the muzzle end at full width.
            float ends = Mth.clamp((head - s) * (float) len * 2f, 0f, 1f)
                    * Mth.clamp((s - tail) * (float) len * 2f + (tail <= 0f ? 1f : 0f), 0f, 1f);
            // The three profiles differ only by scale, so the fringe is widest, red sits inside it
            // and the dark core is narrowest.
            wFringe[i] = 1.24f * power * body * ends;
            wRed[i] = 0.68f * power * body * ends;
            wCore[i] = 0.52f * power * body * ends;
        }
        int fringe = hell ? FxDraw.light(0.95f, 0.18f, 0.05f, power) : FxDraw.light(0.55f, 0.08f, 0.42f, power);
        int red = hell ? FxDraw.light(1.00f, 0.50f, 0.12f, power) : FxDraw.light(0.75f, 0.12f, 0.20f, power);
        int core = FxDraw.shade(0.024f, 0.008f, 0.04f, 0.92f * Math.min(1f, power));

        if (FxDraw.solidFx()) {
            // Solid build: opaque core ribbon, threads and sphere orbs instead of
            // the translucent layers.
            submitSolid(poseStack, collector, from, dir, len, spine, wCore, n1, n2,
                    camera, time, power, on, hell, head, tail);
            return;
        }

        // Layers use ascending order values: fringes at 1, dark core at 2, threads and muzzle and
        // tip effects at 3, dark muzzle centre at 4.
        collector.order(1).submitCustomGeometry(poseStack, FxDraw.SMOKE_GLOW.get(), (pose, buf) -> {
            FxDraw.ribbon(pose, buf, spine, wFringe, null, fringe, camera, 0.5f, -flow);
            FxDraw.ribbon(pose, buf, spine, wRed, null, red, camera, 0.5f, flow * 0.7f + 0.3f);
        });
        collector.order(2).submitCustomGeometry(poseStack, FxDraw.SMOKE, (pose, buf) ->
                FxDraw.ribbon(pose, buf, FxDraw.nudge(spine, camera, 0.04), wCore, null, core, camera, 0.5f, -flow * 1.4f));
        // Two thin light threads spiralling around the beam.
        collector.order(3).submitCustomGeometry(poseStack, FxDraw.STREAK.get(), (pose, buf) -> {
            // The k × PI phase puts the two threads on opposite sides of the spine.
            for (int k = 0; k < 2; k++) {
                Vec3[] pts = new Vec3[SEGMENTS + 1];
                float[] w = new float[SEGMENTS + 1];
                for (int i = 0; i <= SEGMENTS; i++) {
                    float s = Mth.lerp(i / (float) SEGMENTS, tail, head);
                    float env = Mth.sin(s * Mth.PI);
                    // phi advances 4.5 radians per world unit, so a thread turns once about every
                    // 1.4 units, and the time term makes the spiral travel.
                    float phi = (float) (s * len) * 4.5f - time * 0.50f + k * Mth.PI;
                    // Radius runs from 0.18 at the ends to 0.28 mid-beam, scaled by power.
                    float r = (0.18f + 0.10f * env) * power;
                    pts[i] = spine[i].add(n1.scale(Mth.cos(phi) * r)).add(n2.scale(Mth.sin(phi) * r));
                    // Full thread width once wCore reaches 0.25, so threads taper with the core at
                    // the moving ends.
                    w[i] = 0.08f * power * Math.min(1f, wCore[i] * 4f);
                }
                FxDraw.ribbon(pose, buf, pts, w, null, hell ? FxDraw.light(1f, 0.60f, 0.25f, 0.85f * power)
                        : FxDraw.light(0.85f, 0.40f, 1f, 0.85f * power), camera, 1f, 0f);
            }
        });

        // Jittering arcs branching off the beam, reseeded every two time units.
        float bucket = Mth.floor(time / 2.0f);
        List<Vec3[]> bolts = new ArrayList<>();
        List<Float> lights = new ArrayList<>();
        // Up to three arc candidates; seeds depend only on bucket and i, so arcs hold still for
        // two time units and then change.
        for (int i = 0; i < 3; i++) {
            float seed = bucket * 7.3f + i * 3.1f + 0.5f;
            // Higher power keeps more candidates; at power 0.5 only hashes up to 0.3 pass.
            if (FxDraw.hash(seed) > 0.60f * power) { continue; }
            // Arcs start on the straight axis rather than the wobbling spine, at a seeded fraction
            // inside the visible span.
            float s = Mth.lerp(FxDraw.hash(seed + 1f), tail, head);
            Vec3 a = from.add(dir.scale(len * s));
            float ang = FxDraw.hash(seed + 2f) * Mth.TWO_PI;
            float reach = 0.5f + FxDraw.hash(seed + 3f) * 0.6f;
            // The arc end sits sideways at a seeded angle around the beam and 0.3 further along
            // it.
            Vec3 b = a.add(n1.scale(Mth.cos(ang) * reach)).add(n2.scale(Mth.sin(ang) * reach)).add(dir.scale(0.3));
            bolts.add(FxDraw.bolt(a, b, 3, 0.35f, seed));
            lights.add(0.8f * power);
        }
        // Skipped when every candidate was rejected.
        if (!bolts.isEmpty()) { SaintFx.drawBolts(poseStack, collector, bolts, lights, camera); }

        // Muzzle and tip: glows, flares, an expanding ring at the tip and a dark muzzle centre.
        float orb = 0.7f + 0.15f * Mth.sin(time * 0.9f);
        Vec3 tip = from.add(dir.scale(len * head));
        // Ring phase repeats every 1 / 0.12 ≈ 8.3 time units.
        float ring = (time * 0.12f) % 1f;
        collector.order(3).submitCustomGeometry(poseStack, FxDraw.GLOW.get(), (pose, buf) -> {
            FxDraw.billboard(pose, buf, from, right, up, 1.4f, 0f, hell ? FxDraw.light(0.6f, 0.1f, 0.02f, 0.6f * power)
                    : FxDraw.light(0.35f, 0.05f, 0.5f, 0.6f * power));
            // Tip effects show only when fully extended and switched on, never while extending or
            // retracting.
            if (head >= 0.99f && on) {
                FxDraw.billboard(pose, buf, tip, right, up, 1.6f, 0f, hell ? FxDraw.light(0.9f, 0.3f, 0.05f, 0.8f * power)
                        : FxDraw.light(0.5f, 0.1f, 0.7f, 0.6f * power));
            }
        });
        collector.order(3).submitCustomGeometry(poseStack, FxDraw.FLARE.get(), (pose, buf) -> {
            FxDraw.billboard(pose, buf, from, right, up, orb * (0.6f + 0.4f * power), time * 0.03f, hell
                    ? FxDraw.light(1f, 0.3f, 0.08f, 0.9f * power) : FxDraw.light(0.7f, 0.2f, 1f, 0.9f * power));
            if (head >= 0.99f && on) {
                FxDraw.billboard(pose, buf, tip, right, up, 0.9f + 0.3f * Mth.sin(time * 1.3f), -time * 0.04f,
                        hell ? FxDraw.light(1f, 0.55f, 0.2f, power) : FxDraw.light(0.85f, 0.35f, 1f, power));
            }
        });
        if (head >= 0.99f && on) {
            collector.order(3).submitCustomGeometry(poseStack, FxDraw.RING.get(), (pose, buf) -> {
                // Radius grows from 0.3 to 1.8 while alpha fades as (1 − ring)²; at ring 0.5 the
                // band spans 0.59 to 1.05.
                float r = 0.3f + ring * 1.5f;
                FxDraw.annulus(pose, buf, tip, right, up, r - 0.25f - r * 0.2f, r, 32, 2f, 0f,
                        hell ? FxDraw.light(1f, 0.4f, 0.1f, (1f - ring) * (1f - ring) * power)
                                : FxDraw.light(0.8f, 0.3f, 1f, (1f - ring) * (1f - ring) * power));
            });
        }
        // The dark centre reaches full opacity at power 0.5.
        collector.order(4).submitCustomGeometry(poseStack, FxDraw.DARK, (pose, buf) ->
                FxDraw.billboard(pose, buf, from, right, up, 0.2f * (0.7f + 0.3f * power) * orb, 0f,
                        FxDraw.shade(0f, 0f, 0f, Math.min(1f, power * 2f))));
    }

    /**
     * Solid-build render: an opaque core ribbon with the same extend/retract geometry,
     * a threading pair, and sphere orbs at the muzzle and tip.
     */
    private static void submitSolid(PoseStack poseStack, SubmitNodeCollector collector, Vec3 from,
            Vec3 dir, double len, Vec3[] spine, float[] wCore, Vec3 n1, Vec3 n2,
            Vec3 camera, float time, float power, boolean on, boolean hell,
            float head, float tail) {
        // The opaque core is 55% of the translucent core width.
        float[] w = new float[spine.length];
        for (int i = 0; i < spine.length; i++) { w[i] = wCore[i] * 0.55f; }
        int core = hell ? FxDraw.light(1f, 0.42f, 0.1f, power)
                : FxDraw.light(0.62f, 0.12f, 0.78f, power);
        int thread = hell ? FxDraw.light(1f, 0.7f, 0.35f, power)
                : FxDraw.light(0.85f, 0.45f, 1f, power);
        collector.order(3).submitCustomGeometry(poseStack, FxDraw.SOLID, (pose, buf) -> {
            FxDraw.ribbon(pose, buf, spine, w, null, core, camera, 1f, 0f);
            for (int k = 0; k < 2; k++) {
                Vec3[] pts = new Vec3[spine.length];
                float[] tw = new float[spine.length];
                for (int i = 0; i < spine.length; i++) {
                    // Recomputes s from spine.length; with SEGMENTS + 1 points this matches the
                    // mapping in submit, so threads stay aligned with the spine samples.
                    float s = Mth.lerp(i / (float) (spine.length - 1), tail, head);
                    float env = Mth.sin(s * Mth.PI);
                    float phi = (float) (s * len) * 4.5f - time * 0.50f + k * Mth.PI;
                    float r = (0.18f + 0.10f * env) * power;
                    pts[i] = spine[i].add(n1.scale(Mth.cos(phi) * r)).add(n2.scale(Mth.sin(phi) * r));
                    // Solid threads are thinner, at 0.05 rather than 0.08.
                    tw[i] = 0.05f * power * Math.min(1f, wCore[i] * 4f);
                }
                FxDraw.ribbon(pose, buf, pts, tw, null, thread, camera, 1f, 0f);
            }
        });
        float orb = 0.7f + 0.15f * Mth.sin(time * 0.9f);
        Vec3 tip = from.add(dir.scale(len * head));
        collector.order(3).submitCustomGeometry(poseStack, FxDraw.ORB, (pose, buf) -> {
            FxDraw.sphere(pose, buf, from, 0.32f * orb * (0.6f + 0.4f * power),
                    time * 0.05f, 0.4f, hell ? FxDraw.light(1f, 0.55f, 0.4f, power)
                            : FxDraw.light(0.8f, 0.5f, 1f, power), 8, 12);
            if (head >= 0.99f && on) {
                FxDraw.sphere(pose, buf, tip, 0.28f + 0.08f * Mth.sin(time * 1.3f),
                        -time * 0.07f, 0.9f, hell ? FxDraw.light(1f, 0.6f, 0.4f, power)
                                : FxDraw.light(0.9f, 0.55f, 1f, power), 8, 12);
            }
        });
    }
}
