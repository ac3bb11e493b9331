package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ZensaLio;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A sniper's static beam: a flare at the muzzle and an aim line, then the beam travels out to
 *  the target with a noisy static crackle (jittered, breathing width, interference bands), a
 *  bright filament inside it, stray static, forks and an expanding ring at the impact point. */
public final class StaticBeam {
    private StaticBeam() {}

    private static final Glow PIXEL = Glow.of(ZensaLio.id("textures/entity/fx/pixel.png"));
    private static final RenderType SNOW = RenderTypes.entityTranslucent(ZensaLio.id("textures/entity/fx/pixel.png"),
            false);

    private static final int SEGMENTS = 28;

    /** {@code origin} = the muzzle; {@code target} = where the shot lands (null = only the
     *  muzzle flare). */
    public static void submit(PoseStack ps, SubmitNodeCollector collector, Vec3 origin, Vec3 target,
                              Vec3 cam, Quaternionf camRot, float t, int seed) {
        final float point = 18f;     // the aim line appears
        final float snap = 22f;      // the beam fires
        final float fade = 42f;      // begins to dissipate

        Vector3f right = FxDraw.right(camRot);
        Vector3f up = FxDraw.up(camRot);
        // Every hash below is keyed on step, so jitter, flicker, motes and forks hold still for
        // half a time unit and then jump. For example, t = 22.3 and t = 22.9 both give step 44.
        float step = Mth.floor(t * 2f);     // stepped time — the crackle steps, not smooths

        // The muzzle flare: grows until the shot fires, fades out after the beam ends.
        float dot = FxDraw.smooth(FxDraw.phase(t, 0f, snap))
                * (1f - FxDraw.smooth(FxDraw.phase(t, fade, fade + 10f)));
        // The flare, head pop and beam amplitude use the full brightness on most steps and drop to
        // 0.55 on the others.
        float spark = FxDraw.hash(step + seed) > 0.25f ? 1f : 0.55f;   // stepped static flicker
        boolean opaque = FxDraw.solidFx();
        if (dot > 0.01f && opaque) {
            FxDraw.solidBall(collector, ps, origin, 0.08f + 0.20f * dot, t * 0.05f,
                    FxDraw.light(1f, 1f, 1f, Math.min(1f, 0.5f + 0.5f * dot * spark)));
        } else if (dot > 0.01f) {
            collector.order(3).submitCustomGeometry(ps, FxDraw.GLOW.get(), (pm, buf) ->
                    FxDraw.billboard(pm, buf, origin, right, up, 0.35f + 0.9f * dot, 0f,
                            FxDraw.light(0.75f, 0.85f, 1f, 0.9f * dot * spark)));
            collector.order(3).submitCustomGeometry(ps, FxDraw.FLARE.get(), (pm, buf) ->
                    FxDraw.billboard(pm, buf, origin, right, up, 0.25f + 0.5f * dot, t * 0.05f,
                            FxDraw.light(1f, 1f, 1f, dot * spark)));
        }

        if (target == null) return;
        Vec3 d = target.subtract(origin);
        double length = d.length();
        // The flare is already drawn at this point. Below 0.2 there is no beam, and scaling by
        // 1/length would blow up.
        if (length < 0.2) return;
        Vec3 dir = d.scale(1.0 / length);
        // The helper axis must not be near-parallel to dir, or the cross product collapses toward
        // zero before normalize.
        Vec3 seedAxis = Math.abs(dir.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 n1 = dir.cross(seedAxis).normalize();
        // dir, n1 and n2 form a perpendicular frame. All sideways offsets (jitter, motes, forks)
        // go along n1 and n2.
        Vec3 n2 = dir.cross(n1).normalize();

        // ── The aim line, shown until the beam fires ──
        if (t < snap) {
            // The aim line is skipped on steps whose hash is at or below 0.2, which makes it
            // flicker.
            if (t >= point && FxDraw.hash(step * 1.7f + seed) > 0.2f) {
                float k = FxDraw.phase(t, point, snap);
                Vec3[] line = {origin, target};
                float[] w = {0.03f + 0.03f * k, 0.03f + 0.03f * k};
                collector.order(3).submitCustomGeometry(ps, FxDraw.STREAK.get(), (pm, buf) ->
                        FxDraw.ribbon(pm, buf, line, w, null,
                                FxDraw.light(1f, 0.95f, 0.95f, 0.6f + 0.4f * k), cam, 1f, 0f));
            }
            // Before the shot fires only the flare and aim line exist, so nothing below may run.
            return;
        }

        // head runs from 0 to 1 over t 22 to 24. Every position along the beam is scaled by it, so
        // the beam grows from the muzzle.
        float head = FxDraw.smooth(FxDraw.phase(t, snap, snap + 2f));   // the beam races out
        // The beam fades from t = 40 to t = 48.
        float vis = 1f - FxDraw.smooth(FxDraw.phase(t, fade - 2f, fade + 6f));
        float amp = vis * (0.85f + 0.15f * spark);
        if (amp <= 0.01f) return;

        // The beam's jittered spine, with its widths and colour bands per segment.
        Vec3[] spine = new Vec3[SEGMENTS + 1];
        float[] wGlow = new float[SEGMENTS + 1];
        float[] wCore = new float[SEGMENTS + 1];
        int[] stripe = new int[SEGMENTS + 1];
        for (int i = 0; i <= SEGMENTS; i++) {
            // s spans 0..head, so the spine only covers the part of the beam already travelled.
            float s = (i / (float) SEGMENTS) * head;
            float jx = (FxDraw.hash(step * 3.1f + i * 1.7f + seed) - 0.5f) * 0.16f;
            float jy = (FxDraw.hash(step * 5.3f + i * 2.9f + seed) - 0.5f) * 0.16f;
            // Tapers jitter and width near both ends, in world units. With length 10 and s = 0.02:
            // 0.02·10·3 + 0.2 = 0.8. Past about 0.27 from either end the factor is 1.
            float ends = Math.min(1f, s * (float) length * 3f + 0.2f)
                    * Math.min(1f, (head - s) * (float) length * 3f + 0.15f);
            spine[i] = origin.add(dir.scale(length * s))
                    .add(n1.scale(jx * ends)).add(n2.scale(jy * ends));
            // Radial "pulse rings": the width breathes as it travels.
            float swell = 1f + 0.25f * Mth.sin(s * (float) length * 2f - t * 1.6f);
            wGlow[i] = 1.0f * amp * swell * ends;
            wCore[i] = 0.32f * amp * swell * ends;
            // Darker bands flowing along the core.
            float dash = Mth.sin(s * (float) length * 5f - t * 3.2f);
            stripe[i] = dash > 0.55f ? FxDraw.light(0.35f, 0.4f, 0.45f, amp) : FxDraw.light(1f, 1f, 1f, amp);
        }

        // The solid path draws its outer ribbon at 1.6 × the core width, so wGlow is used only on
        // the translucent path.
        if (opaque) {
            // One wide solid ribbon + a bright solid core inside it.
            float[] wEdge = new float[SEGMENTS + 1];
            for (int i = 0; i <= SEGMENTS; i++) wEdge[i] = wCore[i] * 1.6f;
            collector.order(1).submitCustomGeometry(ps, FxDraw.SOLID, (pm, buf) ->
                    FxDraw.ribbon(pm, buf, spine, wEdge, null,
                            FxDraw.light(0.55f, 0.7f, 1f, 0.5f + 0.4f * amp), cam, 1f, 0f));
            collector.order(3).submitCustomGeometry(ps, FxDraw.SOLID, (pm, buf) ->
                    FxDraw.ribbon(pm, buf, FxDraw.nudge(spine, cam, 0.04), wCore, stripe, 0, cam, 1f, 0f));
        } else {
            collector.order(1).submitCustomGeometry(ps, FxDraw.SMOKE_GLOW.get(), (pm, buf) ->
                    FxDraw.ribbon(pm, buf, spine, wGlow, null,
                            FxDraw.light(0.6f, 0.75f, 1f, 0.9f * amp), cam, 0.6f, -t * 0.12f));
            collector.order(3).submitCustomGeometry(ps, FxDraw.STREAK.get(), (pm, buf) ->
                    FxDraw.ribbon(pm, buf, FxDraw.nudge(spine, cam, 0.05), wCore, stripe, 0, cam, 1f, 0f));
        }

        // The static itself: little bright motes around the beam, stepping with the crackle.
        collector.order(3).submitCustomGeometry(ps, PIXEL.get(), (pm, buf) -> {
            for (int j = 0; j < 26; j++) {
                float s = FxDraw.hash(step * 0.7f + j * 3.3f + seed) * head;
                float r = 0.15f + FxDraw.hash(step * 1.3f + j * 7.1f + seed) * 0.55f;
                float ang = FxDraw.hash(step * 2.1f + j * 5.7f + seed) * 6.2831855f;
                Vec3 p = origin.add(dir.scale(length * s))
                        .add(n1.scale(Mth.cos(ang) * r)).add(n2.scale(Mth.sin(ang) * r));
                FxDraw.billboard(pm, buf, p, right, up,
                        0.035f + 0.04f * FxDraw.hash(j + step), 0f,
                        FxDraw.light(1f, 1f, 1f, amp));
            }
        });
        // Dark flecks around the bright motes, fading with the beam.
        collector.order(2).submitCustomGeometry(ps, SNOW, (pm, buf) -> {
            for (int j = 0; j < 18; j++) {
                // The +50 offset keeps the flecks' positions along the beam from matching the
                // motes'.
                float s = FxDraw.hash(step * 0.9f + j * 4.1f + seed + 50f) * head;
                float r = 0.2f + FxDraw.hash(step * 1.9f + j * 6.3f + seed) * 0.5f;
                float ang = FxDraw.hash(step * 2.7f + j * 3.9f + seed) * 6.2831855f;
                Vec3 p = origin.add(dir.scale(length * s))
                        .add(n1.scale(Mth.cos(ang) * r)).add(n2.scale(Mth.sin(ang) * r));
                FxDraw.billboard(pm, buf, p, right, up,
                        0.04f + 0.04f * FxDraw.hash(j * 2f + step), 0f,
                        FxDraw.shade(0, 0, 0, 0.85f * amp));
            }
        });

        // Forks — small crisp jagged branches spitting off the bright beam, not soft puffs.
        List<Vec3[]> forks = new ArrayList<>();
        List<Float> forkAlphas = new ArrayList<>();
        for (int j = 0; j < 4; j++) {
            float js = step * 4.7f + j * 2.3f + seed;
            // Each candidate fork is dropped when its hash exceeds 0.65, so a step shows 0 to 4
            // forks.
            if (FxDraw.hash(js) > 0.65f) continue;
            Vec3 a = origin.add(dir.scale(length * FxDraw.hash(js + 1f) * head));
            float ang = FxDraw.hash(js + 2f) * 6.2831855f;
            float reach = 0.6f + FxDraw.hash(js + 3f) * 0.9f;
            Vec3 b = a.add(n1.scale(Mth.cos(ang) * reach)).add(n2.scale(Mth.sin(ang) * reach))
                    .add(dir.scale(0.4));   // a little toward the target, so forks read as branching
            forks.add(FxDraw.bolt(a, b, 3, 0.4f, js));
            forkAlphas.add(amp);
        }
        // No geometry is submitted on steps where every fork was dropped.
        if (!forks.isEmpty()) {
            collector.order(3).submitCustomGeometry(ps, FxDraw.STREAK.get(), (pm, buf) -> {
                for (int j = 0; j < forks.size(); j++) {
                    Vec3[] fp = forks.get(j);
                    float[] fw = new float[fp.length];
                    for (int i = 0; i < fp.length; i++)       // thick in the middle, thin at the ends
                        fw[i] = 0.06f * (0.5f + 0.5f * Mth.sin(i / (float) (fp.length - 1) * Mth.PI));
                    FxDraw.ribbon(pm, buf, fp, fw, null,
                            FxDraw.light(0.85f, 0.92f, 1f, forkAlphas.get(j)), cam, 1f, 0f);
                }
            });
        }

        // And the head: a bright pop and an expanding ring at the impact point.
        if (head >= 0.99f) {
            // At the last segment head − s = 0, so ends ≤ 0.15. The tip therefore stays within
            // ±0.012 of the target.
            Vec3 tip = spine[SEGMENTS];
            // The ring restarts every 4 units of t.
            float ring = t * 0.25f % 1f;
            collector.order(3).submitCustomGeometry(ps, FxDraw.FLARE.get(), (pm, buf) ->
                    FxDraw.billboard(pm, buf, tip, right, up, 0.8f + 0.4f * spark,
                            t * 0.3f, FxDraw.light(1f, 1f, 1f, amp)));
            collector.order(3).submitCustomGeometry(ps, FxDraw.RING.get(), (pm, buf) -> {
                // The radius grows from 0.3 to 1.9 with the inner edge at 0.7 r. Alpha falls off
                // as (1 − ring)².
                float r = 0.3f + ring * 1.6f;
                FxDraw.annulus(pm, buf, tip, right, up, r * 0.7f, r, 32, 2.0f, 0f,
                        FxDraw.light(0.85f, 0.92f, 1f, (1f - ring) * (1f - ring) * amp));
            });
        }
    }
}
