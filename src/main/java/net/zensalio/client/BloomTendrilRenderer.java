/*
 * Renders a tendril entity as a lit tube plus a slightly wider full-brightness glow tube that
 * follows a computed centreline. extractRenderState copies the entity's data into a State, storing
 * positions as offsets from the entity's render position. draw picks one of four curve builders by
 * kind. It then gives each point a radius and hands both arrays to BloomDraw.tube. When the
 * tendril holds an entity, the grab and burst curves end in a descending coil around the held
 * entity's height.
 */
package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.zensalio.entity.BloomTendril;

public class BloomTendrilRenderer extends EntityRenderer<BloomTendril, BloomTendrilRenderer.State> {
    /**
     * Fixed point count of the grab and burst centrelines; the curve section plus either the coil
     * or the tip swirl must fill exactly this many slots.
     */
    private static final int SEGS = 44;
    /**
     * Number of points in the coil wrapped around a held entity, and also the count of trailing
     * radii that draw gives the thin coil taper.
     */
    private static final int COIL = 22;

    public static class State extends EntityRenderState {
        /**
         * Selects the curve in draw: 1 wrap, 2 burst, 3 spike, any other value grab.
         */
        public int kind;
        public Vec3 root = Vec3.ZERO;
        public Vec3 center = Vec3.ZERO;
        public float thick = 1f;
        public boolean mutant;
        public boolean holding;
        public float heldHeight = 1.8f;
        /**
         * Entity id, used to offset animation phase and heading so neighbouring tendrils do not
         * move in lockstep.
         */
        public int id;
    }

    public BloomTendrilRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    @Override
    public State createRenderState() { return new State(); }

    @Override
    public void extractRenderState(BloomTendril tendril, State state, float partialTicks) {
        super.extractRenderState(tendril, state, partialTicks);
        state.kind = tendril.kind();
        // Subtracting the render position makes the entity's own position the origin, which is
        // where every curve builder ends its main curve.
        state.root = tendril.rootPos().subtract(state.x, state.y, state.z);
        BlockPos c = tendril.center();
        // Adding 0.5 to x and z targets the centre of the block column rather than its corner.
        state.center = new Vec3(c.getX() + 0.5 - state.x, c.getY() - state.y, c.getZ() + 0.5 - state.z);
        state.thick = tendril.thickness();
        state.mutant = tendril.mutant();
        int held = tendril.held();
        // A negative held id means nothing is held; an id the level cannot resolve also counts as
        // not holding, and the height falls back to 1.8.
        Entity h = held >= 0 ? tendril.level().getEntity(held) : null;
        state.holding = h != null;
        state.heldHeight = h != null ? h.getBbHeight() : 1.8f;
        state.id = tendril.getId();
    }

    @Override
    public boolean shouldRender(BloomTendril t, Frustum f,
                                double camX, double camY, double camZ, float pt) {
        // The tube reaches from a root that can lie far from the entity's position, so frustum
        // checks on the entity would wrongly hide it; rendering is forced here and culling is
        // disabled below.
        return true;
    }

    @Override
    protected boolean affectedByCulling(BloomTendril t) { return false; }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState cameraRenderState) {
        super.submit(state, poseStack, submitNodeCollector, cameraRenderState);
        draw(state, poseStack, submitNodeCollector);
    }

    public static void draw(State s, PoseStack poseStack, SubmitNodeCollector submitNodeCollector) {
        float age = s.ageInTicks + s.id * 11f;
        // Keeps block light at 6 or above so the tube never renders fully dark.
        int light = LightCoordsUtil.max(s.lightCoords, LightCoordsUtil.pack(6, 0));
        boolean ground = s.kind == 2 || s.kind == 3;
        Vec3[] pts = s.kind == 1 ? wrapCurve(s, age)
                : s.kind == 3 ? spikeCurve(s, age)
                : s.kind == 2 ? burstCurve(s, age)
                : grabCurve(s, age);
        int n = pts.length;
        float[] r = new float[n];
        float r0 = 2.3f * s.thick;
        // Only grab and burst curves end in a coil, so for spike or wrap, or when nothing is held,
        // every point uses the tapered radius.
        int coilFrom = s.holding && (s.kind == 0 || s.kind == 2) ? n - COIL : n;
        for (int i = 0; i < n; i++) {
            if (i >= coilFrom) {
                float c = (float) (i - coilFrom) / Math.max(1, COIL - 1);
                // The coil keeps a thin fixed radius that shrinks from 0.24 to 0.084 at its last
                // point, independent of thickness.
                r[i] = 0.24f * (1f - 0.65f * c);
                continue;
            }
            // t runs 0 to 1 over the non-coil points only, so the taper reaches its tip radius
            // where the coil begins.
            float t = (float) i / Math.max(1, coilFrom - 1);
            // tip radius per kind; the radius tapers from r0 toward it along the length
            float tip = s.kind == 1 ? 0.55f * Math.min(2f, s.thick)
                    : s.kind == 3 ? 0.015f
                    : s.kind == 2 ? 0.12f : 0.26f;
            float thorns = s.kind == 3 ? 0.45f * Math.max(0f, Mth.sin(t * 31f)) * (1f - t) : 0f;
            // Example for grab with thick 1: r0 is 2.3, the tip is 0.26, and at t 0.5 pow gives
            // 0.616, so the base radius is about 1.04 before the ripple term, which adds at most
            // 12% and fades to nothing at the tip.
            r[i] = Mth.lerp((float) Math.pow(t, ground ? 0.85 : 0.7), r0, tip) * (1f + 0.12f * Math.max(0f, Mth.sin(t * 46f)) * (1f - t) + thorns);
        }
        float flow = age * 0.01f;
        boolean big = r0 > 6f;
        // A larger base radius needs more sides to stay round; with thick 1, r0 2.3 gives 12 sides
        // and round(0.575) gives one wrap.
        int sides = big ? 24 : ground ? 8 : 12;
        int wraps = Math.max(1, Math.round(r0 / 4f));
        BloomDraw.Palette pal = s.mutant ? BloomDraw.MUTANT : BloomDraw.NORMAL;
        submitNodeCollector.submitCustomGeometry(poseStack, pal.tentacle,
                (pose, vc) -> BloomDraw.tube(pose, vc, pts, r, sides, wraps, 0.12f, flow, light, -1));
        // glow shell: slightly larger tube drawn at full brightness
        submitNodeCollector.order(1).submitCustomGeometry(poseStack, pal.tentacleGlow.get(),
                (pose, vc) -> {
                    float[] rg = new float[n];
                    // The copy is scaled inside the lambda so the base radii passed to the first
                    // tube stay unchanged.
                    for (int i = 0; i < n; i++) rg[i] = r[i] * 1.02f;
                    BloomDraw.tube(pose, vc, pts, rg, sides, wraps, 0.12f, flow, 15728880, -1);
                });
    }

    private static Vec3[] grabCurve(State s, float age) {
        Vec3 a = s.root;
        Vec3 toBody = Vec3.ZERO.subtract(a);
        // d is floored at 2 so the lift and wave terms keep a minimum size when the root sits
        // close to the entity.
        double d = Math.max(2.0, toBody.length());
        Vec3 h = new Vec3(toBody.x, 0.0, toBody.z);
        // A root directly above or below the entity has no horizontal heading, so +x is used
        // instead of normalising a near-zero vector.
        h = h.lengthSqr() < 1.0e-4 ? new Vec3(1.0, 0.0, 0.0) : h.normalize();
        Vec3 side = new Vec3(-h.z, 0.0, h.x);

        Vec3[] coil = null;
        Vec3 coilTip = Vec3.ZERO;
        if (s.holding) {
            coil = new Vec3[COIL];
            float hh = s.heldHeight;
            double radius0 = 0.48 + 0.05 * Math.sin(age * 0.6f);
            // coil starts on the side facing back toward the root
            double ph = Math.atan2(-h.z, -h.x);
            for (int i = 0; i < COIL; i++) {
                float c = (float) i / (COIL - 1);
                // 5π gives two and a half turns; the radius widens to full size while y falls from
                // 0.62 to −0.38 of the held height, so the coil spans the entity's height.
                double ang = ph + c * Math.PI * 5.0;
                double rad = radius0 * (0.8 + 0.2 * c);
                coil[i] = new Vec3(Math.cos(ang) * rad, hh * 0.62 - hh * 1.0 * c, Math.sin(ang) * rad);
            }
            // main curve ends just above the coil start, pulled back toward the root
            coilTip = coil[0].add(0.0, 0.35, 0.0).subtract(h.scale(0.4));
        }

        boolean big = s.thick > 3f;
        Vec3 ctrl1 = a.add(0.0, d * 0.55, 0.0).add(h.scale(d * 0.12));
        // ctrl2 lifts above the end point so the curve arches down onto it; for thick tendrils the
        // lift is capped at 6 blocks.
        Vec3 ctrl2 = coilTip.add(0.0, big ? Math.min(6.0, d * 0.32 + 2.0) : d * 0.32 + 2.0, 0.0)
                .subtract(h.scale(d * (big ? 0.08 : 0.18)));
        int main = s.holding ? SEGS - COIL : 36;
        Vec3[] curve = BloomDraw.bezier(a, ctrl1, ctrl2, coilTip, main - 1);
        // The first and last points are skipped, and bow is zero at both ends and 1 at mid-length,
        // so the root and the end stay pinned while the middle sways; with d 20 the peak amplitude
        // is 1.2.
        for (int i = 1; i < curve.length - 1; i++) {
            float t = (float) i / (curve.length - 1);
            float bow = 4f * t * (1f - t);
            double amp = Math.min(3.5, d * 0.06) * bow;
            curve[i] = curve[i].add(side.scale(amp * Mth.sin(age * 0.35f - t * 9f)))
                    .add(0.0, 0.6 * amp * Mth.sin(age * 0.27f - t * 7f + 1.1f), 0.0);
        }

        Vec3[] pts = new Vec3[SEGS];
        System.arraycopy(curve, 0, pts, 0, curve.length);
        if (coil != null) {
            System.arraycopy(coil, 0, pts, curve.length, COIL);
        } else {
            // idle swirl at the fingertip
            Vec3 tip = curve[curve.length - 1];
            for (int i = curve.length; i < SEGS; i++) {
                // c runs from just above 0 to 1 across the free slots, so the swirl curls forward
                // and downward from the curve's end, starting close to it.
                float c = (float) (i - curve.length + 1) / (SEGS - curve.length);
                float ang = c * 2f + 0.3f * Mth.sin(age * 0.5f);
                pts[i] = tip.add(h.scale(Mth.sin(ang) * 0.7)).add(0.0, (Mth.cos(ang) - 1.0) * 0.7, 0.0);
            }
        }
        return pts;
    }

    private static Vec3[] burstCurve(State s, float age) {
        Vec3 a = s.root;
        Vec3 toBody = Vec3.ZERO.subtract(a);
        // Only the vertical rise sets the arch height, floored at 1 so a root at or above the
        // entity still bends.
        double h = Math.max(1.0, toBody.y);
        // The heading comes from the id alone, so each burst tendril leans in its own fixed
        // direction instead of toward the root.
        Vec3 hd = new Vec3(Mth.cos(s.id * 1.3f), 0.0, Mth.sin(s.id * 1.3f));
        Vec3 side = new Vec3(-hd.z, 0.0, hd.x);

        Vec3[] coil = null;
        Vec3 coilTip = Vec3.ZERO;
        if (s.holding) {
            coil = new Vec3[COIL];
            float hh = s.heldHeight;
            double rd = 0.46 + 0.04 * Math.sin(age * 0.6f);
            for (int i = 0; i < COIL; i++) {
                float c = (float) i / (COIL - 1);
                // Adding the id rotates where each coil starts, so several burst tendrils around
                // one entity do not overlap.
                double ang = c * Math.PI * 5.0 + s.id;
                coil[i] = new Vec3(Math.cos(ang) * rd, hh * 0.55 - hh * 0.95 * c, Math.sin(ang) * rd);
            }
            coilTip = coil[0].add(0.0, 0.3, 0.0);
        }

        // bezier from the root to the tip, control points drifting slowly over time
        Vec3 ctrl1 = a.add(0.0, h * 0.45, 0.0).add(hd.scale(0.9 * Mth.sin(age * 0.11f)));
        // ctrl2 sits below the end point, so the curve rises to its end from beneath and behind
        // along the heading.
        Vec3 ctrl2 = coilTip.add(0.0, -h * 0.35, 0.0).subtract(hd.scale(1.1))
                .add(side.scale(0.6 * Mth.sin(age * 0.17f + 1.0f)));
        int main = s.holding ? SEGS - COIL : 36;
        Vec3[] curve = BloomDraw.bezier(a, ctrl1, ctrl2, coilTip, main - 1);
        for (int i = 1; i < curve.length - 1; i++) {
            float t = (float) i / (curve.length - 1);
            double amp = 1.4 * t * (1f - t);
            curve[i] = curve[i].add(side.scale(amp * Mth.sin(age * 0.5f - t * 8f)));
        }

        Vec3[] pts = new Vec3[SEGS];
        System.arraycopy(curve, 0, pts, 0, curve.length);
        if (coil != null) {
            System.arraycopy(coil, 0, pts, curve.length, COIL);
        } else {
            Vec3 tip = curve[curve.length - 1];
            for (int i = curve.length; i < SEGS; i++) {
                float c = (float) (i - curve.length + 1) / (SEGS - curve.length);
                float ang = c * 2.2f + 0.4f * Mth.sin(age * 0.6f);
                pts[i] = tip.add(hd.scale(Mth.sin(ang) * 0.6)).add(0.0, (Mth.cos(ang) - 1.0) * 0.6, 0.0);
            }
        }
        return pts;
    }

    private static Vec3[] spikeCurve(State s, float age) {
        Vec3 a = s.root;
        Vec3 hd = new Vec3(Mth.cos(s.id * 2.1f), 0.0, Mth.sin(s.id * 2.1f));
        Vec3 lean = hd.scale(0.35);
        // Shifting the base one way while both control points carry a share of the lean the other
        // way gives a fixed tilt; the spike always ends at the entity's origin and never coils.
        a = a.subtract(lean); // shift the base opposite the lean
        Vec3 ctrl1 = a.lerp(Vec3.ZERO, 0.35).add(lean.scale(0.3));
        Vec3 ctrl2 = a.lerp(Vec3.ZERO, 0.7).add(lean.scale(0.2));
        return BloomDraw.bezier(a, ctrl1, ctrl2, Vec3.ZERO, 15);
    }

    private static Vec3[] wrapCurve(State s, float age) {
        Vec3 a = s.root;
        Vec3 gripTip = Vec3.ZERO;
        // Heading points horizontally from the entity toward the centre block; the curve sweeps
        // under the entity, up through it, and past it in that direction.
        Vec3 h = new Vec3(s.center.x, 0.0, s.center.z);
        h = h.lengthSqr() < 1.0e-4 ? new Vec3(1.0, 0.0, 0.0) : h.normalize();
        Vec3 side = new Vec3(-h.z, 0.0, h.x);

        // control points: from the root down under the grip point, up through it, then over and past it
        Vec3 under = gripTip.subtract(h.scale(9.0)).add(0.0, -14.0, 0.0);
        Vec3 forward = gripTip.subtract(h.scale(2.5)).add(0.0, -1.5, 0.0);
        Vec3 over = gripTip.add(h.scale(3.0)).add(0.0, 0.4, 0.0);
        Vec3 tipPos = gripTip.add(h.scale(8.0)).add(side.scale(1.5 * Mth.sin(age * 0.05f))).add(0.0, -0.2, 0.0);
        // Pulling the midpoint between root and the under point 10 blocks further back widens the
        // first bend.
        Vec3 rootCtrl = a.lerp(under, 0.5).subtract(h.scale(10.0));
        Vec3[] ctrl = { a, rootCtrl, under, forward, gripTip, over, tipPos };
        Vec3[] pts = BloomDraw.spline(ctrl, 7);
        // The loop starts at 1 and sin(t·π) vanishes at both ends, so the root and the far tip
        // barely move while the middle writhes.
        for (int i = 1; i < pts.length; i++) {
            float t = (float) i / (pts.length - 1);
            double amp = 0.35 * Math.sin(t * Math.PI);
            pts[i] = pts[i].add(side.scale(amp * Mth.sin(age * 0.9f + t * 13f)));
        }
        return pts;
    }
}
