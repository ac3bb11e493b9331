/*
 * Draws the light falling through a CathedralLight window as glowing geometry: a tinted glass
 * quad, patches where beams land, cross-section sheets seen when looking along the beam, one
 * ribbon per pane, and drifting motes. extractRenderState eases the window and folds sky strength,
 * moon, facing, weather, cloud noise and shader state into one clamped strength and a tint. submit
 * then works only from that State and the window it holds. In solid-FX mode only solid motes are
 * drawn, and nothing is drawn during a shader shadow pass. Orders 5, 6 and 7 submit glass, patches
 * and sheets first, then beams, then motes.
 */
package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ZensaLio;
import net.zensalio.entity.CathedralLight;

import org.joml.Vector3f;

public class GodRayRenderer extends EntityRenderer<CathedralLight, GodRayRenderer.State> {

    /**
     * Used only for the beam ribbons; the glass, patches, sheets and motes use FxDraw.SOFT or
     * FxDraw.SOLID.
     */
    private static final RenderType RAY =
            RenderTypes.entityTranslucentEmissive(ZensaLio.id("textures/entity/fx/godray.png"));

    /**
     * Peak beam alpha, before the per-pane shade, knot fade and camera fade are applied.
     */
    private static final float RAY_ALPHA   = 0.22f;
    private static final float SHEET_ALPHA = 0.10f;
    private static final int   SHEETS      = 10;

    /**
     * A strength of 0 makes submit skip everything, and light points straight down until a window
     * sets it.
     */
    public static class State extends EntityRenderState {
        public CathedralLight.Window window;
        public net.minecraft.world.phys.Vec3 light = new net.minecraft.world.phys.Vec3(0, -1, 0);
        public float strength;
        public float r, g, b;
        public float time;
    }

    public GodRayRenderer(EntityRendererProvider.Context context) {
        super(context);
        // A zero radius keeps the light entity from casting a ground shadow.
        this.shadowRadius = 0f;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(CathedralLight entity, State state, float tickDelta) {
        super.extractRenderState(entity, state, tickDelta);
        var w = entity.window;
        state.window = w;
        // Resetting to 0 before any early return makes every skipped frame fall under submit's
        // 0.004 cut-off.
        state.strength = 0f;
        if (w == null) return;

        GodRays.ease(w, 0.05f);

        var sky = GodRays.sky(tickDelta);
        // A dark sky returns with strength still 0, though the ease above has already run.
        if (sky.strength() <= 0.001f) return;

        Level level = entity.level();
        // Game time 48100 with a delta of 0.5 gives 100.5; this wraps every 24000 ticks and drives
        // every animation through state.time.
        float dayTicks = (level.getGameTime() % 24000L) + tickDelta;
        // Full rain alone gives 0.3, and adding full thunder multiplies that by 0.7, so the worst
        // case is 0.21.
        float weather = (1f - 0.7f * level.getRainLevel(tickDelta))
                * (1f - 0.3f * level.getThunderLevel(tickDelta));
        var c = w.box.getCenter();
        // Slowly drifting cloud cover, offset per window position
        float cloudPhase = (float) (((level.getGameTime() + tickDelta) * 0.0035) % 4096.0)
                + (float) (c.x + c.z) * 0.012f;
        // Scales the noise by 0.22 over a 0.78 base, so noise between 0 and 1 keeps the cloud
        // factor between 0.78 and 1.
        float cloud = 0.78f + 0.22f * slowNoise(cloudPhase);

        state.light = GodRays.lightInto(w, sky.dir());
        // With full sun, facing 1, clear weather, cloud 0.9 and no shaders, this gives 0.9;
        // moonlight cuts it to 0.24 of that.
        state.strength = net.minecraft.util.Mth.clamp(
                sky.strength() * (sky.moon() ? 0.24f : 1f)
                        * GodRays.facing(w, sky.dir()) * weather * cloud
                        * (ShaderCompat.active() ? 0.8f : 1f),
                0f, 1f);

        // Kind 1 gets a warm gold by day and pale blue by night, and every other kind gets red or
        // rose tones.
        if (w.kind == 1) {
            if (sky.moon()) { state.r = 0.52f; state.g = 0.58f; state.b = 0.72f; }
            else            { state.r = 1.00f; state.g = 0.84f; state.b = 0.62f; }
        } else {
            if (sky.moon()) { state.r = 0.66f; state.g = 0.42f; state.b = 0.56f; }
            else            { state.r = 1.00f; state.g = 0.38f; state.b = 0.30f; }
        }
        state.time = dayTicks;
    }

    @Override
    public void submit(State s, PoseStack ps, SubmitNodeCollector collector, CameraRenderState camera) {
        final var w = s.window;
        if (w == null || s.strength < 0.004f) return;
        if (ShaderCompat.shadowPass()) return;

        // All geometry is built relative to the entity position, so cam is the camera in that same
        // local frame.
        final Vec3 origin = new Vec3(s.x, s.y, s.z);
        final Vec3 cam = camera.pos.subtract(origin);
        final Vec3 l = s.light;
        final float k = s.strength;
        final int n = w.panes.length;

        // Solid mode skips all translucent layers and draws only the motes.
        if (FxDraw.solidFx()) {
            motes(s, ps, collector, camera, w, l, k, n, true);
            return;
        }

        collector.order(5).submitCustomGeometry(ps, FxDraw.SOFT, (pose, buf) -> {

            glass(pose, buf, w, origin, FxDraw.shade(s.r, s.g * 1.2f, s.b * 1.2f, 0.11f * k));

            // Light patches where beams land on a surface
            for (int i = 0; i < n; i++) {
                // Only panes with a landing normal and a shown length under 25.7 get a patch.
                if (w.landsOn[i] == null || w.shown[i] >= 25.7f) continue;
                // The pane position moved along the light by its shown length is where the beam
                // ends.
                Vec3 end = w.panes[i].subtract(origin).add(l.scale(w.shown[i]));
                patch(pose, buf, end, w.landsOn[i], l,
                        FxDraw.shade(s.r, s.g, s.b, 0.12f * k * w.shade[i]));
            }
        });

        // Sheets start from the window centre pushed half a block inward along w.in.
        final Vec3 centre = w.box.getCenter().subtract(origin).add(w.in.scale(0.5));
        Vec3 toCam = centre.subtract(cam);
        double camDist = toCam.length();
        // Cross-section sheets only show when looking roughly along the beam
        float lookAlong = camDist < 0.001 ? 0f
                : FxDraw.smooth(((float) Math.abs(toCam.scale(1.0 / camDist).dot(l)) - 0.55f) / 0.35f);
        if (lookAlong > 0.01f) {
            float spanRef = 0f;
            // Each pane counts at least 0.6, so shown lengths of 0.2 and 3.0 average to (0.6 +
            // 3.0) / 2 = 1.8.
            for (int i = 0; i < n; i++) spanRef += Math.max(0.6f, w.shown[i]);
            spanRef /= n;
            final float span = spanRef;
            final double halfH = (w.box.maxY - w.box.minY) * 0.5;
            // A window facing along x spans z, and otherwise it spans x.
            final double halfW = (w.in.x != 0 ? (w.box.maxZ - w.box.minZ) : (w.box.maxX - w.box.minX)) * 0.5;

            collector.order(5).submitCustomGeometry(ps, FxDraw.SOFT, (pose, buf) -> {
                for (int i = 0; i < SHEETS; i++) {
                    // Spreads the sheets over the first 80% of the span; with span 1.8, sheet 0
                    // sits at 0.05 × 0.8 × 1.8 = 0.072.
                    float t = (i + 0.5f) / SHEETS * 0.80f * span;
                    // Fades sheets in over the first 1.2 blocks and out between 35% and 90% of the
                    // span.
                    float growth = FxDraw.smooth(t / 1.2f)
                            * (1f - FxDraw.smooth((t / span - 0.35f) / 0.55f));
                    Vec3 c = centre.add(l.scale(t));
                    float a = SHEET_ALPHA * k * lookAlong * growth * near(c, cam, 1f);
                    if (a < 0.003f) continue;
                    // Each sheet widens by 4% per block of depth, so the cross-sections follow the
                    // beam as it spreads.
                    double wdt = 1.0 + 0.04 * t;
                    Vec3 halfXZ = w.in.x != 0 ? new Vec3(0, 0, halfW * wdt) : new Vec3(halfW * wdt, 0, 0);
                    quad(pose, buf, c, halfXZ, new Vec3(0, halfH * wdt, 0),
                            FxDraw.shade(s.r, Math.min(1f, s.g * 1.1f), Math.min(1f, s.b * 1.1f), a));
                }
            });
        }

        collector.order(6).submitCustomGeometry(ps, RAY, (pose, buf) -> {
            // A negative scroll over time, offset per pane by a hash of its index and seed, keeps
            // the beams from moving in step.
            float drift = -s.time * 0.0025f;
            for (int i = 0; i < n; i++) {
                float len = Math.max(0.6f, w.shown[i]);
                Vec3 o = w.panes[i].subtract(origin);
                final float[] d;
                float[] fade;
                float[] size;
                // Long beams keep the fade-in knot at a fixed 0.45; len 4 gives knots 0, 0.45,
                // 1.2, 2.48 and 4. Short beams scale every knot by len.
                if (len > 1.6f) {
                    d    = new float[]{ 0f, 0.45f,     0.30f*len, 0.62f*len, len };
                    fade = new float[]{ 0f, 1.0f,      0.80f,     0.42f,     0f };
                    size = new float[]{ 1.35f, 1.45f,  1.60f,     1.80f,     1.95f };
                } else {
                    d    = new float[]{ 0f, 0.30f*len, 0.60f*len, 0.80f*len, len };
                    fade = new float[]{ 0f, 1.0f,      0.80f,     0.42f,     0f };
                    size = new float[]{ 1.35f, 1.45f,  1.60f,     1.80f,     1.95f };
                }
                Vec3[] pos = new Vec3[5];
                int[] col = new int[5];
                float a = RAY_ALPHA * k * w.shade[i];
                for (int j = 0; j < 5; j++) {
                    pos[j] = o.add(l.scale(d[j]));
                    // Warmth drops 0.12 per knot, so the green and blue boost goes from 1.25 at
                    // the window to 1.058 at the tip, capped at 1.
                    float warmth = 1f - j * 0.12f;
                    col[j] = FxDraw.shade(s.r,
                            Math.min(1f, s.g * (0.85f + 0.40f * warmth)),
                            Math.min(1f, s.b * (0.85f + 0.40f * warmth)),
                            a * fade[j] * near(pos[j], cam, 0.8f));
                }
                FxDraw.ribbon(pose, buf, pos, size, col, 0, cam, 0.11f,
                        drift + FxDraw.hash(i * 1.37f + w.seed) * 9f);
            }
        });

        motes(s, ps, collector, camera, w, l, k, n, false);
    }

    private void motes(State s, PoseStack ps, SubmitNodeCollector collector, CameraRenderState camera,
                       CathedralLight.Window w, Vec3 l, float k, int n, boolean solid) {
        Vec3 origin = new Vec3(s.x, s.y, s.z);
        // Mote count is 6 + n/2, capped at 28; 8 panes give 10 motes and 50 panes give 28.
        int perSlot = Math.min(28, 6 + n / 2);
        Vector3f right = FxDraw.right(camera.orientation);
        Vector3f up = FxDraw.up(camera.orientation);
        // Two axes across the beam come from crossing with up; a near-vertical beam falls back to
        // x.
        Vec3 a1 = l.cross(new Vec3(0, 1, 0));
        if (a1.lengthSqr() < 1.0e-4) a1 = new Vec3(1, 0, 0);
        final Vec3 ax = a1.normalize();
        final Vec3 ay = l.cross(ax).normalize();
        collector.order(7).submitCustomGeometry(ps, solid ? FxDraw.SOLID : FxDraw.SOFT, (pose, buf) -> {
            float time = s.time;
            for (int m = 0; m < perSlot; m++) {
                // Hashing seed and index gives each mote the same pane and offsets on every frame.
                float r1 = FxDraw.hash(w.seed + m * 3.71f);
                float r2 = FxDraw.hash(w.seed * 1.3f + m * 7.17f);
                float r3 = FxDraw.hash(w.seed * 0.7f + m * 1.93f);
                float r4 = FxDraw.hash(w.seed + m * 5.29f + 2f);
                float r5 = FxDraw.hash(w.seed * 2.1f + m * 9.41f);
                // The clamp keeps the index in range when r1 × n reaches n.
                int p = Math.min(n - 1, (int) (r1 * n));
                float len = Math.max(0.6f, w.shown[p]);
                // Base depth is 8 to 88% of len for r2 between 0 and 1, plus a ±0.35 bob; motes
                // outside (0.05, len) are skipped.
                float t = (0.08f + 0.80f * r2) * len + 0.35f * Mth.sin(time * 0.011f + r3 * 20f);
                if (t <= 0.05f || t >= len) continue;
                float life = t / len;
                // Fades in over the first 0.8 block and out between 60% and 100% of the beam.
                float inCone = FxDraw.smooth(t / 0.80f) * (1f - FxDraw.smooth((life - 0.60f) / 0.40f));

                // Cubing the sine keeps the mote dim most of the time with brief peaks, mapped
                // onto 0.3 to 1.0.
                float twinkle = 0.30f + 0.70f * (float) Math.pow(
                        0.5f + 0.5f * Mth.sin(time * 0.060f * (0.6f + r2) + r1 * 30f), 3.0);
                float a = k * 0.60f * inCone * twinkle;
                if (a < 0.01f) continue;
                // Spreads motes up to ±0.45 across the beam with a slow wobble, plus a small
                // vertical bob.
                Vec3 off = ax.scale((r4 - 0.5f) * 0.9f + 0.18f * Mth.sin(time * 0.017f + r3 * 9f))
                        .add(ay.scale((r5 - 0.5f) * 0.9f + 0.15f * Mth.cos(time * 0.013f + r4 * 7f)))
                        .add(0, 0.12f * Mth.sin(time * 0.008f + r5 * 11f), 0);
                Vec3 pos = w.panes[p].subtract(origin).add(l.scale(t)).add(off);
                float size = 0.035f + 0.035f * r3;
                if (solid) {
                    // Each channel is 70% of a pale gold plus 30% of the tint; s.r = 0.52 gives
                    // 0.7 + 0.156 = 0.856.
                    float pr = Mth.lerp(0.30f, 1.00f, s.r);
                    float pg = Mth.lerp(0.30f, 0.86f, s.g);
                    float pb = Mth.lerp(0.30f, 0.74f, s.b);
                    // Solid motes are drawn at 0.45 of the size with alpha raised 1.4 times,
                    // capped at 1.
                    FxDraw.billboard(pose, buf, pos, right, up, size * 0.45f, 0.785f,
                            FxDraw.light(pr, pg, pb, Math.min(1f, a * 1.4f)));
                } else {
                    int col = FxDraw.shade(Mth.lerp(0.30f, 1.00f, s.r),
                            Mth.lerp(0.30f, 0.86f, s.g),
                            Mth.lerp(0.30f, 0.74f, s.b), a);
                    FxDraw.billboard(pose, buf, pos, right, up, size, 0f, col);
                }
            }
        });
    }

    private void glass(PoseStack.Pose pose, VertexConsumer buf, CathedralLight.Window w,
                       Vec3 origin, int color) {
        // Pushed 0.53 inward, just past the 0.5 used by the sheets, and padded 0.35 on each
        // half-extent.
        Vec3 c = w.box.getCenter().subtract(origin).add(w.in.scale(0.53));
        double hh = (w.box.maxY - w.box.minY) * 0.5 + 0.35;
        double hw = (w.in.x != 0 ? (w.box.maxZ - w.box.minZ) : (w.box.maxX - w.box.minX)) * 0.5 + 0.35;
        Vec3 a = w.in.x != 0 ? new Vec3(0, 0, hw) : new Vec3(hw, 0, 0);
        Vec3 b = new Vec3(0, hh, 0);
        quad(pose, buf, c, a, b, color);
    }

    private void patch(PoseStack.Pose pose, VertexConsumer buf, Vec3 end, Vec3 nrm, Vec3 l, int color) {
        // The quad stretches along the beam's projection on the surface: a cosine of 0.5 gives
        // 1.7, and grazing hits floor at 0.3 and cap at 2.2.
        double cosT = Math.max(0.3, Math.abs(l.dot(nrm)));
        Vec3 u = l.subtract(nrm.scale(l.dot(nrm)));
        // A beam along the normal has no projection, so a fixed axis not parallel to the normal is
        // used.
        if (u.lengthSqr() < 1.0e-4)
            u = Math.abs(nrm.y) > 0.5 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        u = u.normalize();
        Vec3 v = nrm.cross(u).normalize();
        double len = Math.min(2.20, 0.85 / cosT);
        // Lifting the patch 0.02 along the normal keeps it off the surface it lies on.
        quad(pose, buf, end.add(nrm.scale(0.02)), u.scale(len), v.scale(0.85), color);
    }

    /**
     * a and b are half-extents; the corners go (−a,−b), (+a,−b), (+a,+b), (−a,+b), with UVs
     * covering 0 to 1.
     */
    private static void quad(PoseStack.Pose pose, VertexConsumer buf, Vec3 c, Vec3 a, Vec3 b, int color) {
        FxDraw.vertex(pose, buf, c.x - a.x - b.x, c.y - a.y - b.y, c.z - a.z - b.z, 0f, 1f, color);
        FxDraw.vertex(pose, buf, c.x + a.x - b.x, c.y + a.y - b.y, c.z + a.z - b.z, 1f, 1f, color);
        FxDraw.vertex(pose, buf, c.x + a.x + b.x, c.y + a.y + b.y, c.z + a.z + b.z, 1f, 0f, color);
        FxDraw.vertex(pose, buf, c.x - a.x + b.x, c.y - a.y + b.y, c.z - a.z + b.z, 0f, 0f, color);
    }

    private static float near(Vec3 p, Vec3 cam, float from) {
        // The argument is 0 at the distance `from` and 1 three blocks further, which fades
        // geometry that is close to the camera.
        return FxDraw.smooth(((float) p.distanceTo(cam) - from) / 3.0f);
    }

    // Smoothly interpolated value noise between integer lattice points
    private static float slowNoise(float x) {
        // The hashes at i and i + 1 are blended by a smoothed fraction, so the value is continuous
        // across integers.
        float i = Mth.floor(x);
        float f = x - i;
        return Mth.lerp(FxDraw.smooth(f), FxDraw.hash(i), FxDraw.hash(i + 1f));
    }
}
