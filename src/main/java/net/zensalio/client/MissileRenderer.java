package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ZensaLio;
import net.zensalio.entity.EndingScript;
import net.zensalio.entity.RosemontMissile;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The Rosemont missile:
 * <ul>
 *   <li><b>On the pad</b> – the missile on its stand, clamps opening and the body raising and unfolding its
 *       fins, with a two-digit readout on its screen;</li>
 *   <li><b>Arming / finale</b> – a trembling body, a nozzle glow and a countdown on the screen;</li>
 *   <li><b>In flight</b> – the model on its arc, nose along the heading, spinning, with a plume;</li>
 *   <li><b>Escape sequence</b> – the scripted flight, the tentacle and the coil around the missile.</li>
 * </ul>
 * The screen is drawn in {@link #display} through the "display" part of the model hierarchy.
 */
public class MissileRenderer extends EntityRenderer<RosemontMissile, MissileRenderer.State> {

    public static class State extends EntityRenderState {
        public int stage;
        public float stageTime;
        public float unfold;
        public int arm;
        public float flight = -1, time;
        public Vec3 pad = Vec3.ZERO;
        public float yaw;
        public boolean cradle, body = true; // cradle = draw the stand; body = draw the missile at all
        public double cut = -1;             // scripted-sequence time (stage 5)
        public EndingScript.Anchors anchors;
    }

    static final class Model extends EntityModel<State> {
        private final ModelPart stand;
        private final ModelPart clampR;
        private final ModelPart clampL;
        private final ModelPart body;
        private final ModelPart display;
        private final ModelPart[] fins = new ModelPart[4];

        Model(ModelPart root) {
            super(root, RenderTypes::entityCutout);
            ModelPart rig = root.getChild("rig");
            stand = rig.getChild("stand");
            clampR = stand.getChild("clamp_r");
            clampL = stand.getChild("clamp_l");
            body = rig.getChild("body");
            display = body.getChild("display");
            for (int k = 0; k < 4; k++) {
                fins[k] = body.getChild("fin_" + k).getChild("fin_" + k + "_h");
            }
        }

        @Override
        public void setupAnim(State s) {
            // This resets the parts to their rest pose, so the += offsets and the trembling below
            // don't pile up frame after frame.
            super.setupAnim(s);
            stand.visible = s.cradle;
            body.visible = s.body;
            float u = s.unfold;
            // clamps open first, then the body swings upright, then the fins snap out with an overshoot
            float open = smooth(u / 0.3F);
            clampR.zRot = open * 0.75F;
            clampL.zRot = -open * 0.75F;
            float up = smooth((u - 0.15F) / 0.65F);
            // At up = 0 the body lies flat (−π/2 about x), and at up = 1 it stands upright. The y
            // and z offsets shrink to zero on the same curve.
            body.xRot = (1.0F - up) * -1.5707964F;
            body.y += (1.0F - up) * -8.5F;
            body.z += (1.0F - up) * -22.0F;
            float fin = (u - 0.72F) / 0.2F;
            // Ease-out plus a sine bump that overshoots: fin 0.7 gives 0.91 + 0.15 ≈ 1.06, so the
            // fins swing slightly past open. The sine is 0 at fin = 1, so the curve meets the
            // clamped 1 without a jump.
            float f = fin <= 0.0F ? 0.0F
                    : fin >= 1.0F ? 1.0F : 1.0F - (1.0F - fin) * (1.0F - fin) + 0.18F * Mth.sin(fin * 3.1415927F);
            for (ModelPart p : fins) {
                p.yRot = (1.0F - f) * 1.5707964F;
            }
            // arming and finale: the body trembles, harder as it goes on
            if (s.stage == 3 || s.stage == 6) {
                // Tremble strength: the finale ramps k from 1.6 to 2.8 over its first 200 ticks,
                // while arming scales it by arm (arm 30 gives 0.5). The amplitude is 0.006 rad
                // times k.
                float k = s.stage == 6 ? 1.6F + 1.2F * Math.min(1.0F, s.stageTime / 200.0F) : s.arm / 60.0F;
                // This adds to the xRot set above this frame. zRot is set only in these stages and
                // otherwise stays at rest.
                body.xRot += Mth.sin(s.time * 2.9F) * 0.006F * k;
                body.zRot = Mth.sin(s.time * 3.7F + 1.0F) * 0.006F * k;
            }
        }

        /**
         * Smoothstep 3x² − 2x³ after clamping, so inputs before a window hold 0 and inputs after
         * it hold 1. An input of 0.5 maps to 0.5.
         */
        private static float smooth(float x) {
            x = Mth.clamp(x, 0.0F, 1.0F);
            return x * x * (3.0F - 2.0F * x);
        }

        /**
         * Walks rig, body, display from parent to child, the order the model nests them. It reads
         * the current part rotations, so call it after setupAnim.
         */
        void toDisplay(PoseStack ps) {
            root().getChild("rig").translateAndRotate(ps);
            body.translateAndRotate(ps);
            display.translateAndRotate(ps);
        }
    }

    private static final Identifier TEXTURE = ZensaLio.id("textures/entity/rosemont_missile.png");
    private static final Glow GLOW = Glow.of(ZensaLio.id("textures/entity/rosemont_missile_glow.png"));
    // Digit atlas for the readout on the "display" part's glass.
    private static final Glow DISPLAY = Glow.of(ZensaLio.id("textures/entity/missile_display.png"));
    // Flight pivot height and the distance from it back to the tail.
    private static final float MID = 1.72F, TAIL = 1.55F;

    private final Model model;

    public MissileRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new Model(context.bakeLayer(Act2Renderers.ROSEMONT_MISSILE));
        this.shadowRadius = 0.9f;
    }

    @Override
    public State createRenderState() { return new State(); }

    @Override
    public void extractRenderState(RosemontMissile entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.stage = entity.stage();
        state.stageTime = entity.stageTime(partialTick);
        state.unfold = entity.unfolded(partialTick);
        state.arm = entity.arm();
        state.flight = entity.flightTime(partialTick);
        state.pad = entity.position();
        state.yaw = entity.getYRot();
        // A smooth clock for the tremble, blink, spin and flicker.
        state.time = entity.tickCount + partialTick;
        // cut and anchors are refreshed only in stage 5, the only stage that reads them.
        if (state.stage == 5) {
            state.cut = entity.cutTime(partialTick);
            state.anchors = entity.cutAnchors();
        }
    }

    // Once it flies it leaves the pad's bounding box, so from then on it is always drawn.
    @Override
    public boolean shouldRender(RosemontMissile entity, Frustum culler,
                                double camX, double camY, double camZ, float partialTicks) {
        // Stages 4 and above, the finale on the pad included, skip the frustum test.
        return entity.stage() >= 4
                || super.shouldRender(entity, culler, camX, camY, camZ, partialTicks);
    }

    @Override
    protected boolean affectedByCulling(RosemontMissile entity) {
        // Render-distance culling only while the missile is on the pad; once flying, always draw it.
        return entity.stage() < 4;
    }

    /**
     * Copies only the fields the model reads. pad stays zero and anchors stays null, so a caller
     * that needs pad must set it on the copy.
     */
    private static State copy(State s, boolean clamps, boolean body) {
        State c = new State();
        c.stage = s.stage; c.stageTime = s.stageTime; c.unfold = s.unfold; c.arm = s.arm;
        c.flight = s.flight; c.time = s.time; c.lightCoords = s.lightCoords; c.outlineColor = s.outlineColor;
        // These two flags become stand.visible and body.visible, so one model draws the stand
        // alone, the body alone, or both.
        c.cradle = clamps; c.body = body;
        return c;
    }

    @Override
    public void submit(State s, PoseStack ps, SubmitNodeCollector collector, CameraRenderState camera) {
        super.submit(s, ps, collector, camera);

        // The scripted sequence draws the missile on its own.
        if (s.stage == 5) { escaped(s, ps, collector, camera); return; }

        boolean flying = s.stage == 4;
        // 8 × 24 = 192 ticks of flight.
        if (flying && s.flight > 8.0F * 24) { // far out: only the empty stand is left to draw
            drawModel(copy(s, true, false), ps, collector, s.yaw, false);
            return;
        }
        if (!flying) {
            drawModel(copy(s, true, true), ps, collector, s.yaw, false);
            display(s, ps, collector); // the readout on its screen glass
            if (s.stage == 3 || s.stage == 6) {
                // k is 1 through the finale and arm/60 while arming. At k = 1 the glow is 0.9 wide
                // at alpha 0.9.
                float k = s.stage == 6 ? 1 : s.arm / 60.0F;
                Vec3 nozzle = new Vec3(0, 0.25D, 0); // pad space
                Vector3f r = FxDraw.right(camera.orientation), u = FxDraw.up(camera.orientation);
                collector.order(1).submitCustomGeometry(ps, FxDraw.GLOW.get(),
                        (p, b) -> FxDraw.billboard(p, b, nozzle, r, u, 0.5F + 0.4F * k, 0,
                                FxDraw.light(1.0F, 0.55F, 0.25F, 0.4F + 0.5F * k)));
            }
            return;
        }

        // In flight: the empty stand stays on the pad, the rocket rides the arc with its nose along the
        // heading, spinning about its long axis around the pivot at MID.
        drawModel(copy(s, true, false), ps, collector, s.yaw, false);
        // The path is in world space, but the pose stack sits at the pad, so only the offset from
        // the pad is translated.
        Vec3 at = RosemontMissile.pathAt(s.pad, s.flight);
        Vec3 h = RosemontMissile.headingAt(s.pad, s.flight);
        ps.pushPose();
        ps.translate(at.x - s.pad.x, at.y - s.pad.y, at.z - s.pad.z);
        // Turns model up (+Y) onto the heading, so the nose points along the flight.
        Quaternionf q = new Quaternionf().rotationTo(
                new Vector3f(0, 1, 0), new Vector3f((float) h.x, (float) h.y, (float) h.z));
        // Translate, rotate, translate back, so the rotations act about the pivot at MID. The spin
        // comes after q, turning about the tilted long axis at 9° a tick, one turn every 40 ticks.
        ps.translate(0, MID, 0);
        ps.rotate(q);
        ps.rotateDegrees(Axis.YP, s.flight * 9.0F); // spin about the long axis
        ps.translate(0, -MID, 0);
        State b = copy(s, false, true);
        // Full-bright packed light, so the flying body ignores the light at the pad it left.
        b.lightCoords = 15728880;
        drawModel(b, ps, collector, s.yaw, true);
        ps.popPose();

        // the plume behind the tail
        flame(s, ps, collector, camera, at.subtract(s.pad), h);
    }

    /**
     * The scripted escape: the missile on the script's path with its plume, the tentacle, and for a
     * stretch a coil wrapped around the missile.
     */
    private void escaped(State s, PoseStack ps, SubmitNodeCollector collector, CameraRenderState camera) {
        double t = s.cut;
        EndingScript.Anchors a = s.anchors;
        // Without anchors there is nothing to place the script's points against, so nothing is
        // drawn.
        if (a == null) return;
        Vec3 pad = s.pad;

        if (EndingScript.missileShown(t) && t < 195.0) {
            Vec3 at = EndingScript.missileAt(a, t);
            Vec3 h = EndingScript.missileHeading(a, t);
            ps.pushPose();
            // the script's point is the pivot, so shift down by MID before rotating about it
            ps.translate(at.x - pad.x, at.y - pad.y - MID, at.z - pad.z);
            Quaternionf q = new Quaternionf().rotationTo(
                    new Vector3f(0, 1, 0), new Vector3f((float) h.x, (float) h.y, (float) h.z));
            ps.translate(0, MID, 0);
            ps.rotate(q);
            ps.rotateDegrees(Axis.YP, (float) t * 9.0F); // spin about the long axis
            ps.translate(0, -MID, 0);
            State b = copy(s, false, true);
            b.stage = 4; // drawn as in flight
            b.lightCoords = 15728880;
            // Yaw 0, because the heading quaternion alone sets the orientation.
            drawModel(b, ps, collector, 0, true);
            ps.popPose();
            // the plume stops a little before the missile is hidden
            if (t < 190.0) {
                State f = copy(s, false, false);
                // The plume's 30-tick growth counts from script time 30: t = 45 gives flight 15,
                // half way.
                f.flight = (float) (t - 30.0);
                f.pad = pad; // flame() measures the camera relative to s.pad
                // flame() adds MID back to reach the pivot, so the offset is lowered by MID to
                // land on the script's point.
                flame(f, ps, collector, camera, at.subtract(pad).add(0, -MID, 0), h);
            }
        }

        // The tentacle: a tube along the script's points, thick at the root and thinning to the tip.
        Vec3[] tent = EndingScript.tentacle(a, t, 28);
        // A null tentacle also returns before the coil below.
        if (tent == null) return;
        int n = tent.length;
        Vec3[] pts = new Vec3[n];
        float[] rr = new float[n];
        for (int i = 0; i < n; i++) {
            float k = (float) i / (n - 1);
            pts[i] = tent[i].subtract(pad);
            // Radius runs from 2.05 at the root (k = 0) to 0.35 at the tip, plus small bumps from
            // the positive half of a sine that fade toward the tip.
            rr[i] = 0.35F + 1.7F * (1.0F - k) + 0.12F * Math.max(0, Mth.sin(k * 31.0F)) * (1.0F - k);
        }
        int light = LightCoordsUtil.max(s.lightCoords,
                LightCoordsUtil.pack(6, 0)); // a floor so the tube never goes fully dark
        collector.submitCustomGeometry(ps, BloomDraw.TENTACLE, (pose, buf) ->
                BloomDraw.tube(pose, buf, pts, rr, 10, 1, 0.22F, (float) t * 0.04F, light, -1));
        // a second, glowing pass over the same tube, skipped in the shadow pass
        if (!ShaderCompat.shadowPass()) {
            // Same points, radii and scroll as the base pass, so the glow lies exactly over it.
            collector.order(1).submitCustomGeometry(ps, BloomDraw.TENTACLE_GLOW.get(), (pose, buf) ->
                    BloomDraw.tube(pose, buf, pts, rr, 10, 1, 0.22F, (float) t * 0.04F, light,
                            FxDraw.light(1.0F, 1.0F, 1.0F, 0.8F)));
        }

        // The coil around the missile, winding tighter over its first ten ticks.
        if (t >= 120 && t < 196.0) {
            Vec3 at = EndingScript.missileAt(a, t).subtract(pad);
            Vec3 h = EndingScript.missileHeading(a, t);
            // When the heading is within about 25° of vertical, x replaces y as the reference, so
            // h × ref never nears zero length.
            Vec3 ref = Math.abs(h.y) > 0.9 ? new Vec3(1, 0, 0)
                    : new Vec3(0, 1, 0);
            // e1 and e2 are perpendicular to the heading and to each other; the coil circles in
            // their plane.
            Vec3 e1 = h.cross(ref).normalize();
            Vec3 e2 = h.cross(e1).normalize();
            // tight runs from 1 to 0 over script time 120–130, shrinking the radius from 1.12 to
            // 0.62.
            double tight = Math.max(0, 1 - (t - 120) / 10.0);
            int m = 36;
            Vec3[] coil = new Vec3[m + 1];
            float[] cr = new float[m + 1];
            for (int i = 0; i <= m; i++) {
                double f = (double) i / m;
                // Three full turns (6π) along the coil, the whole coil turning 0.15 rad per tick.
                double ph = f * Math.PI * 6.0 + t * 0.15;
                double r = 0.62 + 0.5 * tight;
                // The coil spans 2.6 blocks along the heading, from −1.3 to +1.3 around the
                // missile's pivot.
                coil[i] = at.add(h.scale((f - 0.5) * 2.6))
                        .add(e1.scale(Math.cos(ph) * r))
                        .add(e2.scale(Math.sin(ph) * r));
                cr[i] = 0.26F;
            }
            collector.submitCustomGeometry(ps, BloomDraw.TENTACLE, (pose, buf) ->
                    BloomDraw.tube(pose, buf, coil, cr, 6, 1, 0.4F, 0, light, -1));
        }
    }

    /**
     * display() repeats these three steps, and the two must stay identical or the readout drifts
     * off the glass.
     */
    private void drawModel(State s, PoseStack ps, SubmitNodeCollector collector, float yaw, boolean glow) {
        ps.pushPose();
        ps.rotateDegrees(Axis.YP, 180.0F - yaw);
        ps.scale(-1.0F, -1.0F, 1.0F);
        ps.translate(0.0F, -1.501F, 0.0F);
        collector.submitModel(model, s, ps, model.renderType(TEXTURE), s.lightCoords,
                OverlayTexture.NO_OVERLAY, s.outlineColor);
        // The emissive layer is skipped in the shadow pass.
        if (glow && !ShaderCompat.shadowPass())
            collector.order(1).submitModel(model, s, ps, GLOW.get(), 15728880,
                    OverlayTexture.NO_OVERLAY, -1, null, 0);
        ps.popPose();
    }

    /** The two-digit readout on the missile's screen glass, shown once the missile has unfolded. */
    private void display(State s, PoseStack ps, SubmitNodeCollector collector) {
        // Hidden until nearly unfolded, and in the shadow pass.
        if (s.unfold < 0.95F || ShaderCompat.shadowPass()) return;
        int a, b; float bright = 1.0F;
        if (s.stage == 6) {
            // seconds left of the 200-tick finale, flashing
            int left = Math.max(0, (200 - (int) s.stageTime + 19) / 20);
            int m = left / 10, sec = left % 10;
            a = m; b = sec;
            // Full brightness 14 ticks of every 20, dimmed for the other 6.
            bright = (s.stageTime % 20.0F) < 14.0F ? 1.0F : 0.35F;
        } else if (s.stage == 3) {
            // arming: 3, 2, 1
            int left = Math.max(1, 3 - s.arm / 20);
            b = left; a = 0;
        } else if (s.stage == 4) {
            a = 0; b = 0;
        } else {
            // idle: cell 10 in both places, blinking
            a = 10; b = 10;
            // Alternates between full and 0.55 brightness, one cycle about every 31 ticks
            // (2π/0.2).
            bright = 0.55F + 0.45F * (Mth.sin(s.time * 0.2F) > 0 ? 1 : 0);
        }
        final float lit = bright;

        ps.pushPose();
        // entity frame -> model space -> down the hierarchy to the display part
        ps.rotateDegrees(Axis.YP, 180.0F - s.yaw);
        ps.scale(-1.0F, -1.0F, 1.0F);
        ps.translate(0.0F, -1.501F, 0.0F);
        State posed = copy(s, true, true);
        model.setupAnim(posed);            // pose the parts so the glass lands where the model draws it
        model.toDisplay(ps);
        int col = FxDraw.light(1.0F, 0.18F, 0.1F, lit); // red
        collector.order(3).submitCustomGeometry(ps, DISPLAY.get(), (p, buf) -> {
            // Two quads 0.1375 wide each, meeting at the display part's origin.
            glyph(p, buf, a, -0.1375F, 0.0F, col);
            glyph(p, buf, b, 0.0F, 0.1375F, col);
        });
        ps.popPose();
    }

    /** One glyph quad from cell {@code cell} of the 16-cell strip atlas. */
    private static void glyph(PoseStack.Pose pose, VertexConsumer buf,
                              int cell, float x0, float x1, int color) {
        // Cell n spans u from n/16 to (n+1)/16; cell 10, for example, covers 0.625–0.6875.
        float u0 = cell / 16.0F, u1 = (cell + 1) / 16.0F;
        float top = 0.084375F, bot = -0.084375F;
        float z = -0.0225F; // in front of the glass
        // v runs from 1 at the top to 0 at the bottom, with the vertices going round the quad in
        // order.
        FxDraw.vertex(pose, buf, x0, top, z, u0, 1.0F, color);
        FxDraw.vertex(pose, buf, x1, top, z, u1, 1.0F, color);
        FxDraw.vertex(pose, buf, x1, bot, z, u1, 0.0F, color);
        FxDraw.vertex(pose, buf, x0, bot, z, u0, 0.0F, color);
    }

    /** The rocket's plume: a ribbon trailing from the tail plus two flares, skipped in the shadow pass. */
    private void flame(State s, PoseStack ps, SubmitNodeCollector collector, CameraRenderState camera,
                       Vec3 rel, Vec3 heading) {
        if (ShaderCompat.shadowPass()) return;
        float t = s.flight;
        Vec3 center = rel.add(0, MID, 0);
        Vec3 tail = center.subtract(heading.scale(TAIL));
        // 2 blocks long at flight 0, 6.5 once the ramp is done.
        float len = 2.0F + 4.5F * FxDraw.smooth(t / 30.0F); // grows over the first 30 ticks of thrust
        // The hash input is floored, so the flicker changes once per whole tick.
        float flick = 0.85F + 0.15F * FxDraw.hash(Mth.floor(s.time) * 1.3F);
        // Camera as an offset from pad, the same space as the ribbon points.
        Vec3 cam = camera.pos.subtract(s.pad);
        // white at the nozzle, fading through orange as it trails off
        Vec3[] pts = new Vec3[6];
        float[] widths = new float[6];
        int[] colors = new int[6];
        for (int i = 0; i < 6; i++) {
            float k = i / 5.0F;
            // Six points run from the tail back along −heading. Widths narrow from 1.1 to 0.2 and
            // alpha falls from 1 to 0.
            pts[i] = tail.subtract(heading.scale(len * k * flick));
            widths[i] = (1.1F - 0.9F * k) * flick;
            colors[i] = FxDraw.light(1.0F, 0.95F - 0.5F * k, 0.75F - 0.6F * k, 1.0F - k);
        }
        Vector3f right = FxDraw.right(camera.orientation);
        Vector3f up = FxDraw.up(camera.orientation);
        collector.order(3).submitCustomGeometry(ps, FxDraw.STREAK.get(), (pose, buf) ->
                FxDraw.ribbon(pose, buf, pts, widths, colors, -1, cam, 0.25F, -s.time * 0.3F));
        collector.order(3).submitCustomGeometry(ps, FxDraw.FLARE.get(), (pose, buf) -> {
            FxDraw.billboard(pose, buf, tail, right, up, 2.4F * flick, s.time * 0.2F,
                    FxDraw.light(1.0F, 0.85F, 0.6F, 0.9F)); // hot flare at the nozzle
            FxDraw.billboard(pose, buf, tail.subtract(heading.scale(len)), right, up, 3.0F, 0,
                    FxDraw.light(0.55F, 1.0F, 0.35F, 0.25F)); // faint glow at the plume's end
        });
    }

}
