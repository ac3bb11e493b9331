/*
 * Draws each HollowRift as a timed visual effect on the ground. extractRenderState copies the
 * entity's kind, id, style, size, yaw and life into a State, and submit switches on kind to one
 * drawing method per effect. Each method turns ageInTicks into open, fade and pulse factors and
 * submits layered geometry through the SubmitNodeCollector, where order() values set how the
 * layers stack. Most methods check FxDraw.solidFx() to swap translucent glows for opaque discs and
 * ribbons. portal, hell and rupture share drawBolts for their arcs, and hell and grasp both pose
 * the one hand model with a fresh CreepyRenderState each draw.
 */
package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ZensaLio;
import net.zensalio.client.model.Animators;
import net.zensalio.client.model.CreatureMeshes;
import net.zensalio.client.model.RigModel;
import net.zensalio.entity.HollowRift;
import net.zensalio.entity.HollowSaint;

import org.joml.Vector3f;

/** Draws every rift kind: portals, ground rings, charge lines, fissures, grasping hands, pages and thorns. */
public class RiftRenderer extends EntityRenderer<HollowRift, RiftRenderer.State> {

    /**
     * Per-frame snapshot of the entity. kind picks the drawing method and id seeds the hash-based
     * variation, so two rifts drawn at once differ. style picks the tint, except in thorns, where
     * it holds the rise delay. life is the end tick that thorns, grasp and pages fade out against.
     */
    public static class State extends EntityRenderState {
        public int kind, id, style, owner, life;
        public float size, yaw;
    }

    /**
     * Swirl texture used by the spinning core discs of both portal and hell, fetched with get() at
     * each submission.
     */
    private static final Glow PORTAL = Glow.of(ZensaLio.id("textures/entity/fx/portal.png"));
    /**
     * The one rigged hand model, used both for the hand rising out of the hell tear and for the
     * five grave hands in grasp; each use poses it through its own CreepyRenderState.
     */
    private final RigModel hand;
    /** Texture and glow layer for the hand that rises out of the hell tear. */
    private static final RenderType HAND = RenderTypes.entityCutout(ZensaLio.id("textures/entity/hell_hand.png"));
    /**
     * Grave hands use the same model with this texture, and unlike the hell hand they are lit by
     * the world light.
     */
    private static final RenderType GRAVE_HAND = RenderTypes.entityCutout(ZensaLio.id("textures/entity/grave_hand.png"));
    /**
     * Thorn spikes are built as custom quads against this cutout texture and use world light.
     */
    private static final RenderType THORN = RenderTypes.entityCutout(ZensaLio.id("textures/entity/fx/thorn.png"));
    /**
     * No-cull so that both faces of a tumbling page stay visible as it rolls over.
     */
    private static final RenderType PAGE = RenderTypes.entityCutoutNoCull(ZensaLio.id("textures/item/3d/page.png"));
    /**
     * Second pass drawn over the hell hand in order 1 at full brightness, with a pulsing grey
     * tint.
     */
    private static final Glow HAND_GLOW = Glow.of(ZensaLio.id("textures/entity/hell_hand_glow.png"));
    /** Ring used by shaded (unlit) tints. */
    private static final RenderType DUST_RING =
            RenderTypes.entityTranslucent(ZensaLio.id("textures/entity/fx/ring_a.png"), false);
    private static final float GRASP_SCALE = 0.42f;
    /**
     * Scale applied to the hell hand; the x and y signs are negated when it is used so the model
     * is flipped into place.
     */
    private static final float HAND_SCALE = 2.4f;

    /**
     * Bakes the ClientSetup.HAND layer and binds it to the hand bones and the HellHand animator
     * once, so every hand drawn by this renderer shares one model.
     */
    public RiftRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.hand = new RigModel(ctx.bakeLayer(ClientSetup.HAND), CreatureMeshes.HAND_BONES, new Animators.HellHand());
    }

    @Override public State createRenderState() { return new State(); }

    /**
     * super runs first so the shared fields the draw methods also read, such as ageInTicks, the
     * position and lightCoords, are filled before the rift-specific ones.
     */
    @Override
    public void extractRenderState(HollowRift entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.kind = entity.kind(); state.id = entity.getId(); state.style = entity.style();
        state.size = entity.size(); state.yaw = entity.getYRot();
        state.owner = entity.owner(); state.life = entity.life();
    }

    /**
     * Returning true keeps a rift submitted even when its entity box is outside the frustum, so
     * effects that reach far past it, such as the 14-block light column or the expanding shock
     * rings, do not vanish at the screen edge.
     */
    @Override public boolean shouldRender(HollowRift entity, Frustum culler, double camX, double camY, double camZ, float pt) { return true; }

    @Override
    public void submit(State s, PoseStack ps, SubmitNodeCollector col, CameraRenderState cam) {
        super.submit(s, ps, col, cam);
        // The camera position relative to the entity, handed to the bolt, pillar and ribbon
        // helpers as their view reference.
        Vec3 center = cam.pos.subtract(s.x, s.y, s.z);

        // Kinds 3 to 8 each have a case. The default branch sends 0 to portal and 2 to hell, and
        // every other value, including 1, negatives and anything above 8, goes to rupture.
        switch (s.kind) {
            case 3 -> ring(s, ps, col, cam);
            case 4 -> cone(s, ps, col, cam);
            case 5 -> fissure(s, ps, col, center);
            case 6 -> grasp(s, ps, col);
            case 7 -> pages(s, ps, col);
            case 8 -> thorns(s, ps, col);
            default -> {
                if (s.kind == 0) portal(s, ps, col, center);
                else if (s.kind == 2) hell(s, ps, col, center, cam);
                else rupture(s, ps, col, center, cam);
            }
        }
    }

    /** A small red tear on the ground: opens, pulses with a spinning core and rim, and closes again. */
    private void portal(State s, PoseStack ps, SubmitNodeCollector col, Vec3 center) {
        float a = s.ageInTicks;
        // Product of a rise over ticks 0–16 and a fall over ticks 62–78, so the tear holds fully
        // open between them and fades out after.
        float open = FxDraw.smooth(FxDraw.phase(a, 0, 16))
                * (1f - FxDraw.smooth(FxDraw.phase(a, 62, 78)));
        // Once the open factor has nearly reached zero, nothing is submitted, including the arcs.
        if (open <= 0.005f) return;
        // a short wobble while it tears open
        float lurch = a < 16f ? 1f + 0.12f * Mth.sin(a * 1.9f) * (1f - a / 16f) : 1f;
        // Radius is 1.5 scaled by open, the wobble and a slow ±4% breathing. With the tear fully
        // open and past tick 16 it swings between 1.44 and 1.56.
        float rr = 1.5f * open * lurch * (1f + 0.04f * Mth.sin(a * 0.7f));
        float spin = a * 0.11f;
        float bright = open * (0.85f + 0.15f * Mth.sin(a * 1.3f));
        // Solid mode drops the translucent darkening and glow layers and uses an opaque black
        // mouth instead.
        boolean solid = FxDraw.solidFx();

        if (!solid) {
            // Darkened patch at the lowest height (0.02) and default order, 1.9 times the radius,
            // so every other layer draws over it.
            col.submitCustomGeometry(ps, FxDraw.DARK, (pose, buf) ->
                    FxDraw.disc(pose, buf, 0, 0.02, 0, rr * 1.9f, 0, FxDraw.shade(0, 0, 0, 0.75f * open)));
        }
        // The heights step up slightly (0.04, 0.042, 0.046 and on) so stacked flat discs do not
        // z-fight. The two swirl discs turn in the same direction at different speeds.
        col.order(1).submitCustomGeometry(ps, PORTAL.get(), (pose, buf) -> {
            FxDraw.disc(pose, buf, 0, 0.04, 0, rr * 1.15f, -spin, FxDraw.light(0.95f, 0.06f, 0.08f, bright));
            FxDraw.disc(pose, buf, 0, 0.042, 0, rr * 0.8f, -spin * 1.7f, FxDraw.light(0.6f, 0.02f, 0.12f, bright * 0.8f));
        });
        col.order(1).submitCustomGeometry(ps, FxDraw.RUNE.get(), (pose, buf) ->
                FxDraw.disc(pose, buf, 0, 0.046, 0, rr * 1.55f, spin * 0.35f, FxDraw.light(0.8f, 0.04f, 0.06f, 0.7f * bright)));
        if (!solid) {
            col.order(1).submitCustomGeometry(ps, FxDraw.GLOW.get(), (pose, buf) ->
                    FxDraw.disc(pose, buf, 0, 0.035, 0, rr * 2.3f, 0, FxDraw.light(0.45f, 0.02f, 0.04f, 0.5f * open)));
        }
        // The mouth is the only layer at order 2: a 24-segment round black disc in solid mode, a
        // near-opaque shade otherwise.
        if (solid) {
            col.order(2).submitCustomGeometry(ps, FxDraw.SOLID, (pose, buf) ->
                    FxDraw.roundDisc(pose, buf, 0, 0.05, 0, rr * 0.5f, spin * 0.2f, 24, FxDraw.black()));
        } else {
            col.order(2).submitCustomGeometry(ps, FxDraw.DARK, (pose, buf) ->
                    FxDraw.disc(pose, buf, 0, 0.05, 0, rr * 0.62f, 0, FxDraw.shade(0, 0, 0, 0.97f * open)));
        }
        // u and v span the horizontal plane, so the annulus lies flat on the ground.
        Vector3f u = new Vector3f(1, 0, 0), v = new Vector3f(0, 0, 1);
        col.order(3).submitCustomGeometry(ps, FxDraw.RING.get(), (pose, buf) ->
                FxDraw.annulus(pose, buf, new Vec3(0, 0.06, 0), u, v,
                        rr * 0.95f, rr * 1.22f, 40, 3.0f, spin * 0.5f, FxDraw.light(1, 0.22f, 0.12f, bright)));

        // short arcs jumping outward from the rim, reseeded every two ticks
        List<Vec3[]> arcs = new ArrayList<>();
        List<Float> arcA = new ArrayList<>();
        // bucket changes only every two ticks, so each arc keeps its shape for two ticks before it
        // is reseeded.
        float bucket = Mth.floor(a / 2f);
        for (int t = 0; t < 3; t++) {
            // The seed mixes the bucket, the arc index and the entity id, so neighbouring rifts
            // throw different arcs.
            float seed = bucket * 9.1f + t * 4.3f + s.id * 0.71f;
            // An arc survives only when its hash is at most 0.55 times open, so the threshold
            // drops as the tear closes and no arc can pass once open is zero.
            if (FxDraw.hash(seed) > 0.55f * open) continue;
            float ang = FxDraw.hash(seed + 1) * Mth.TWO_PI;
            Vec3 from = new Vec3(Mth.cos(ang) * rr, 0.07, Mth.sin(ang) * rr);
            // The end point's distance from the centre; a hash of 0.5 gives rr + 1.6.
            float len = rr + 0.8f + FxDraw.hash(seed + 2) * 1.6f;
            // The end angle strays from the start angle by (hash − 0.5) × 0.8 radians, so the arc
            // bends sideways rather than running straight out.
            float ang2 = ang + (FxDraw.hash(seed + 3) - 0.5f) * 0.8f;
            Vec3 to = new Vec3(Mth.cos(ang2) * len, 0.07, Mth.sin(ang2) * len);
            arcs.add(FxDraw.bolt(from, to, 3, 0.3f, seed));
            // arcA runs parallel to arcs: entry i is the alpha of arc i, and drawBolts reads both
            // by the same index.
            arcA.add(0.9f * open);
        }
        if (!arcs.isEmpty()) drawBolts(ps, col, arcs, arcA, center, 1.0f, 0.12f, 0.1f);
    }

    /**
     * The large hell tear: opens over 30 ticks, burns with a spinning core, rim, light column and
     * arcs, then slams shut at tick 187 with a shock ring and a flash. A hand rises out of it
     * until just after it shuts.
     */
    private void hell(State s, PoseStack ps, SubmitNodeCollector col, Vec3 center, CameraRenderState cam) {
        float a = s.ageInTicks;
        // Tick at which the tear slams shut; the sealing, the slam effects and the hand cutoff are
        // all timed from it.
        final float erupt = 187f;
        final float r = 3.4f;
        Vector3f u = new Vector3f(1, 0, 0), v = new Vector3f(0, 0, 1);
        // Camera right and up axes, used only by the camera-facing flash in non-solid mode.
        Vector3f right = FxDraw.right(cam.orientation), up = FxDraw.up(cam.orientation);
        boolean solid = FxDraw.solidFx();

        // open rises over ticks 0–30. seal stays at 0 until tick 187 and then rises over three
        // ticks, and alive is their product, so the tear collapses almost at once.
        float open = FxDraw.smooth(FxDraw.phase(a, 0, 30));
        float seal = a < erupt ? 0f : FxDraw.smooth(FxDraw.phase(a, erupt, erupt + 3));
        float alive = open * (1f - seal);
        // Radius is 3.4 times alive with a ±3% breathing; fully open it swings between 3.30 and
        // 3.50. Once sealing brings it to 0.01 or below, the whole tear block is skipped.
        float rr = r * alive * (1f + 0.03f * Mth.sin(a * 0.6f));
        float spin = a * 0.07f;
        float core = alive * (0.85f + 0.15f * Mth.sin(a * 1.1f));

        if (rr > 0.01f) {
            // Darkness of the scorch mark: 0.85 of open, halved over the ten ticks after the slam.
            float scorched = Math.max(open * 0.85f, 0f)
                    * (1f - 0.5f * FxDraw.phase(a, erupt, erupt + 10));
            if (!solid) {
                col.submitCustomGeometry(ps, FxDraw.DARK, (pose, buf) ->
                        FxDraw.disc(pose, buf, 0, 0.02, 0, 6.46f * open, 0, FxDraw.shade(0, 0, 0, scorched)));
                col.order(1).submitCustomGeometry(ps, FxDraw.GLOW.get(), (pose, buf) ->
                        FxDraw.disc(pose, buf, 0, 0.035, 0, rr * 2.8f, 0, FxDraw.light(0.75f, 0.12f, 0.02f, 0.7f * core)));
            }
            col.order(1).submitCustomGeometry(ps, PORTAL.get(), (pose, buf) -> {
                FxDraw.disc(pose, buf, 0, 0.04, 0, rr * 1.15f, -spin, FxDraw.light(1, 0.32f, 0.05f, core));
                FxDraw.disc(pose, buf, 0, 0.042, 0, rr * 0.82f, -spin * 1.6f, FxDraw.light(0.95f, 0.10f, 0.02f, core * 0.9f));
            });
            col.order(1).submitCustomGeometry(ps, FxDraw.RUNE.get(), (pose, buf) -> {
                FxDraw.disc(pose, buf, 0, 0.046, 0, rr * 1.6f, spin * 0.3f, FxDraw.light(0.95f, 0.14f, 0.04f, 0.8f * core));
                FxDraw.disc(pose, buf, 0, 0.048, 0, rr * 2.05f, -spin * 0.2f, FxDraw.light(0.6f, 0.05f, 0.02f, 0.5f * core));
            });

            // the mouth: a black core with a faint fire inside it
            if (solid) {
                // Interior fire strength, flickering between 80% and 100% of 0.45 times core; the
                // non-solid branch uses the same formula inline.
                float warmth = 0.45f * core * (0.8f + 0.2f * Mth.sin(a * 2.3f));
                col.order(2).submitCustomGeometry(ps, FxDraw.SOLID, (pose, buf) ->
                        FxDraw.roundDisc(pose, buf, 0, 0.05, 0, rr * 0.5f, spin * 0.3f, 28, FxDraw.black()));
                col.order(3).submitCustomGeometry(ps, FxDraw.ORB, (pose, buf) ->
                        FxDraw.roundDisc(pose, buf, 0, 0.055, 0, rr * 0.24f, -spin * 2f, 20,
                                FxDraw.light(1, 0.32f, 0.06f, warmth)));
            } else {
                col.order(2).submitCustomGeometry(ps, FxDraw.DARK, (pose, buf) ->
                        FxDraw.disc(pose, buf, 0, 0.05, 0, rr * 0.58f, 0, FxDraw.shade(0, 0, 0, 0.96f)));
                col.order(3).submitCustomGeometry(ps, FxDraw.GLOW.get(), (pose, buf) ->
                        FxDraw.disc(pose, buf, 0, 0.055, 0, rr * 0.5f, 0,
                                FxDraw.light(1, 0.30f, 0.04f, 0.45f * core * (0.8f + 0.2f * Mth.sin(a * 2.3f)))));
            }
            // Bright rim band from 0.95 to 1.25 times the radius, 56 segments, turning at half the
            // core spin.
            col.order(3).submitCustomGeometry(ps, FxDraw.RING.get(), (pose, buf) ->
                    FxDraw.annulus(pose, buf, new Vec3(0, 0.06, 0), u, v,
                            rr * 0.95f, rr * 1.25f, 56, 4.0f, spin * 0.5f, FxDraw.light(1, 0.45f, 0.10f, core)));
            // light column rising out of the tear
            if (!solid) {
                // The column's base width follows the tear radius; pillar runs it from height 0 to
                // 14, ending in a colour with zero alpha.
                float bleed = rr * 1.5f;
                col.order(3).submitCustomGeometry(ps, FxDraw.STREAK.get(), (pose, buf) ->
                        FxDraw.pillar(pose, buf, 0, 0, 14f, 0, bleed, center,
                                FxDraw.light(0.85f, 0.16f, 0.03f, 0.45f * core), FxDraw.light(0.2f, 0.02f, 0, 0f)));
            }
            // arcs jumping outward from the rim, reseeded every two ticks
            List<Vec3[]> arcs = new ArrayList<>();
            List<Float> arcA = new ArrayList<>();
            // Same arc scheme as portal, but with four tries, a threshold of 0.6 times open,
            // longer reach (rr + 1 to rr + 3.5 for hashes in 0..1) and alpha from core.
            float bucket = Mth.floor(a / 2f);
            for (int t = 0; t < 4; t++) {
                float seed = bucket * 8.3f + t * 6.1f + s.id * 0.53f;
                if (FxDraw.hash(seed) > 0.6f * open) continue;
                float ang = FxDraw.hash(seed + 1) * Mth.TWO_PI;
                Vec3 from = new Vec3(Mth.cos(ang) * rr, 0.07, Mth.sin(ang) * rr);
                float len = rr + 1.0f + FxDraw.hash(seed + 2) * 2.5f;
                float ang2 = ang + (FxDraw.hash(seed + 3) - 0.5f) * 0.7f;
                arcs.add(FxDraw.bolt(from, new Vec3(Mth.cos(ang2) * len, 0.07, Mth.sin(ang2) * len),
                        3, 0.30f, seed));
                arcA.add(0.9f * core);
            }
            if (!arcs.isEmpty()) drawBolts(ps, col, arcs, arcA, center, 1.0f, 0.2f, 0.05f);
        }

        // the slam: a shock ring and a flash as the tear shuts
        if (a >= erupt && a < erupt + 16) {
            float t = a - erupt;
            // life2 fades the slam ring over 14 ticks; the ring alpha uses it squared, so it dims
            // faster toward the end.
            float life2 = 1f - FxDraw.phase(t, 0, 14);
            // g eases from 0 toward 1. At t = 3, g ≈ 0.632, so the ring's outer radius is about
            // 5.42 and its band about 1.76 wide.
            float g = 1f - (float) Math.exp(-t / 3f);
            float rg = 1f + 7f * g, band = 0.5f + 2f * g;
            col.order(3).submitCustomGeometry(ps, FxDraw.RING.get(), (pose, buf) ->
                    FxDraw.annulus(pose, buf, new Vec3(0, 0.1, 0), u, v, rg - band, rg,
                            56, 4.0f, 0, FxDraw.light(1, 0.4f, 0.1f, 1.3f * life2 * life2)));
            if (solid) {
                // swells and shrinks back over ten ticks
                float glow = (float) Math.sin(Math.min(1f, t / 10f) * Math.PI);
                if (glow > 0.02f) {
                    FxDraw.solidBall(col, ps, new Vec3(0, 0.6, 0), 0.2f + 0.9f * glow, t * 0.2f,
                            FxDraw.light(1, 0.5f, 0.15f, 0.6f + 0.4f * glow));
                }
            } else {
                // Camera-facing flash 1.2 blocks up, growing from 6 by 0.6 per tick while life2
                // fades it.
                col.order(5).submitCustomGeometry(ps, FxDraw.SOFT, (pose, buf) ->
                        FxDraw.billboard(pose, buf, new Vec3(0, 1.2, 0), right, up, 6f + t * 0.6f, 0,
                                FxDraw.shade(1, 0.45f, 0.12f, 0.8f * life2)));
            }
        }

        // the hand rising out of the tear, following the saint's hand timeline 14 ticks ahead
        float handAge = a + 14f;
        // The hand's height comes from the HollowSaint timeline at age + 14. It is drawn only
        // while that height is above −15.5 and before tick 189, two ticks after the slam.
        float handY = HollowSaint.handHeight(handAge);
        if (handY > -15.5f && a < erupt + 2f) {
            // A new state on each draw, carrying the time, grip and escape values that the hand
            // model's animator reads.
            CreepyRenderState hs = new CreepyRenderState();
            hs.time = a;
            hs.special = HollowSaint.handGrip(handAge);
            hs.speed = HollowSaint.escape(handAge);
            ps.pushPose();
            ps.translate(0, handY, 0);
            // Spins slowly about the vertical axis, with a starting angle that depends on the
            // entity id so separate tears face differently.
            ps.rotateDegrees(Axis.YP, s.id * 37f + a * 0.35f);
            // The negative x and y scale and the following −1.5 shift match the flip and offset
            // that living-entity renderers give baked models, here multiplied by HAND_SCALE.
            ps.scale(-HAND_SCALE, -HAND_SCALE, HAND_SCALE);
            ps.translate(0, -1.5f, 0);
            // 0xF000F0 is full block and sky light, so the hand is lit regardless of its
            // surroundings; the tint is slightly red.
            col.submitModel(hand, hs, ps, HAND, 0xF000F0, OverlayTexture.NO_OVERLAY,
                    ARGB.color(255, 210, 190, 190), null, 0);
            float flood = 0.75f + 0.25f * Mth.sin(a * 0.5f);
            // The glow layer reuses the same pose and state, and its brightness pulses between 0.5
            // and 1.0.
            col.order(1).submitModel(hand, hs, ps, HAND_GLOW.get(), 0xF000F0,
                    OverlayTexture.NO_OVERLAY, ARGB.colorFromFloat(1f, flood, flood, flood), null, 0);
            ps.popPose();
        }
    }

    /** RGBA tint per style; an alpha of 0 marks a shaded (unlit) tint. */
    private static float[] tint(int style) {
        // Returns a new array on each call. Styles 5 and above and negative styles fall to the
        // default pink tint, and only style 2 has the zero alpha that marks a shaded tint.
        return switch (style) {
            case 0 -> new float[] {0.55f, 0.85f, 1.0f, 1f};
            case 1 -> new float[] {0.85f, 0.06f, 0.05f, 1f};
            case 2 -> new float[] {0.42f, 0.36f, 0.30f, 0f};
            case 3 -> new float[] {0.92f, 0.95f, 1.0f, 1f};
            case 4 -> new float[] {1.0f, 0.84f, 0.50f, 1f};
            default -> new float[] {0.95f, 0.75f, 0.70f, 1f};
        };
    }

    private void ring(State s, PoseStack ps, SubmitNodeCollector col, CameraRenderState cam) {
        // Every ring effect lasts 18 ticks.
        float a = s.ageInTicks, life = 18f;
        float[] c = tint(s.style);
        Vector3f u = new Vector3f(1, 0, 0), v = new Vector3f(0, 0, 1);

        int waves = s.style == 0 ? 2 : 1; // style 0 sends a second, weaker wave 3 ticks later
        for (int w = 0; w < waves; w++) {
            // Wave w starts 3w ticks late and skips drawing until then.
            float t = a - w * 3f;
            if (t < 0) continue;
            // g eases from 0 toward 1. With size 4 at t = 4, g ≈ 0.632 and the outer radius is
            // about 2.53, but never below 0.3.
            float g = 1f - (float) Math.exp(-t / 4f);
            // The second wave's fade span is 15 ticks instead of 18, so both waves end together at
            // tick 18.
            float f = 1f - FxDraw.phase(t, 0, life - w * 3f);
            if (f <= 0f) continue;
            float r = Math.max(0.3f, s.size * g);
            // The band starts wide and narrows as the ring grows: 0.35 + 0.18 × size × (1 − g), so
            // 1.07 for size 4 at t = 0, settling toward 0.35.
            float w1 = 0.2f + 0.18f * s.size * (1f - g) + 0.15f;
            // style 3 flickers on a half-tick hash
            float skip = s.style == 3
                    ? (FxDraw.hash(Mth.floor(a * 2) + s.id) > 0.3f ? 1f : 0.35f) : 1f;
            // The fade is squared so the ring dims faster near the end; the second wave is held at
            // 60%.
            float bright = f * f * skip * (w == 0 ? 1f : 0.6f);
            float y = 0.06f + 0.01f * w;
            // Copies into effectively final locals, because the lambda cannot capture the
            // loop-updated r, w1 and y.
            float yy = y, rr = r, ww = w1;
            // The tint's alpha slot picks the path: lit tints get a glowing ring in order 3,
            // shaded ones the translucent dust ring in order 2.
            if (c[3] > 0.5f) {
                col.order(3).submitCustomGeometry(ps, FxDraw.RING.get(), (pose, buf) ->
                        FxDraw.annulus(pose, buf, new Vec3(0, yy, 0), u, v, rr - ww, rr,
                                56, 5.0f, 0f, FxDraw.light(c[0], c[1], c[2], 1.2f * bright)));
            } else {
                // shaded tints draw a wider translucent ring instead of a lit one
                col.order(2).submitCustomGeometry(ps, DUST_RING, (pose, buf) ->
                        FxDraw.annulus(pose, buf, new Vec3(0, yy, 0), u, v, rr - ww * 1.6f, rr,
                                56, 5.0f, 0, FxDraw.shade(c[0], c[1], c[2], 0.85f * f)));
            }
        }

        // style 0 leaves a growing rune circle under the ring
        if (s.style == 0) {
            // The rune circle fades over 12 ticks while its radius grows by 0.12 per tick from
            // 2.2; the id offsets its spin.
            float f = 1f - FxDraw.phase(a, 0, 12);
            if (f > 0f) {
                float spin = a * 0.05f + s.id;
                col.order(1).submitCustomGeometry(ps, FxDraw.RUNE.get(), (pose, buf) ->
                        FxDraw.disc(pose, buf, 0, 0.045, 0, 2.2f + a * 0.12f, spin,
                                FxDraw.light(c[0], c[1], c[2], 0.9f * f * f)));
                if (!FxDraw.solidFx()) {
                    col.order(1).submitCustomGeometry(ps, FxDraw.GLOW.get(), (pose, buf) ->
                            FxDraw.disc(pose, buf, 0, 0.035, 0, 3.0f, 0,
                                    FxDraw.light(c[0] * 0.6f, c[1] * 0.6f, c[2] * 0.7f, 0.6f * f)));
                }
            }
        } else if (s.style == 1 || s.style == 2) {
            if (!FxDraw.solidFx()) {
                // a dark stain spreading under the ring
                float f = 1f - FxDraw.phase(a, 4, life);
                float r = s.size * 0.55f * (1f - (float) Math.exp(-a / 2f));
                col.submitCustomGeometry(ps, FxDraw.DARK, (pose, buf) ->
                        FxDraw.disc(pose, buf, 0, 0.02, 0, r, s.id,
                                s.style == 1 ? FxDraw.shade(0.25f, 0, 0, 0.7f * f)
                                             : FxDraw.shade(0.12f, 0.09f, 0.06f, 0.5f * f)));
            }
        }

        // a short flash at the centre for lit tints
        if (c[3] > 0.5f && a < 6 && !FxDraw.solidFx()) {
            Vector3f right = FxDraw.right(cam.orientation), up = FxDraw.up(cam.orientation);
            float f = 1f - a / 6f;
            col.order(5).submitCustomGeometry(ps, FxDraw.SOFT, (pose, buf) ->
                    FxDraw.billboard(pose, buf, new Vec3(0, 0.8, 0), right, up,
                            1.5f + s.size * 0.4f, 0, FxDraw.shade(c[0], c[1], c[2], 0.45f * f * f)));
        }
    }

    /** Four upright rings racing forward along the yaw direction, widening as they go. */
    private void cone(State s, PoseStack ps, SubmitNodeCollector col, CameraRenderState cam) {
        float a = s.ageInTicks;
        float[] c = tint(s.style);
        // (−sin, 0, cos) of the yaw is the horizontal facing direction used for entity yaw.
        float rad = s.yaw * Mth.DEG_TO_RAD;
        Vec3 dir = new Vec3(-Mth.sin(rad), 0, Mth.cos(rad));
        // u lies sideways in the ground plane and the second axis points up, so each ring stands
        // upright with its face toward the direction of travel.
        Vector3f u = new Vector3f((float) -dir.z, 0, (float) dir.x); // side axis
        Vector3f axis = new Vector3f(0, 1, 0);
        // style 4 spreads narrower
        float gait = s.style == 4 ? 0.62f : 0.8f;
        int waves = 4;
        for (int k = 0; k < waves; k++) {
            // Wave k starts 2.2k ticks late and lives 10 ticks, so the last wave ends at tick
            // 16.6.
            float t = a - k * 2.2f;
            if (t < 0 || t > 10) continue;
            // The 0.75 power makes rings travel fastest early. For size 6 at t = 5: p ≈ 0.595,
            // distance ≈ 3.87, radius ≈ 3.34 at the default gait, band ≈ 0.43.
            float p = (float) Math.pow(t / 10f, 0.75);
            float d = 0.3f + s.size * p;                   // distance travelled
            float rr = 0.25f + d * gait;
            float w1 = 0.12f + 0.08f * d;
            float f = 1f - (t / 10f);
            Vec3 at = dir.scale(d);
            // skew turns the ring's segments by 0.2 per tick as it travels.
            float skew = t * 0.2f;
            col.order(3).submitCustomGeometry(ps, FxDraw.RING.get(), (pose, buf) ->
                    FxDraw.annulus(pose, buf, at, u, axis, rr - w1, rr, 40, 4.0f, skew,
                            FxDraw.light(c[0], c[1], c[2], 1.1f * f * f)));
        }
        // A camera-facing flash 0.4 blocks ahead of the origin for the first seven ticks, grown by
        // 0.15 per tick.
        if (a < 7 && !FxDraw.solidFx()) {
            Vector3f right = FxDraw.right(cam.orientation), up = FxDraw.up(cam.orientation);
            float f = 1f - a / 7f;
            col.order(5).submitCustomGeometry(ps, FxDraw.SOFT, (pose, buf) ->
                    FxDraw.billboard(pose, buf, dir.scale(0.4), right, up, 1.2f + a * 0.15f, 0,
                            FxDraw.shade(c[0], c[1], c[2], 0.55f * f * f)));
        }
    }

    /** A run of quads along a polyline, flat on a fixed ground height, in a single colour. */
    private static void groundStrip(PoseStack.Pose pose, VertexConsumer buf, Vec3[] pts,
                                    float[] widths, int color, float y) {
        // Each segment emits its own quad of four vertices; adjacent quads meet exactly because
        // both use the same width at their shared point. The y of each point is ignored in favour
        // of the given height.
        for (int i = 0; i + 1 < pts.length; i++) {
            Vec3 a = pts[i], b = pts[i + 1];
            Vec3 seg = b.subtract(a);
            double l = Math.sqrt(seg.x * seg.x + seg.z * seg.z);
            // Segments with almost no horizontal length are skipped, which also keeps the division
            // below from dividing by near zero.
            if (l < 1.0e-5) continue;
            // Unit vector at right angles to the segment in the ground plane; each edge sits half
            // the width to either side.
            double sx = -seg.z / l, sz = seg.x / l;        // side, in the ground plane
            float wa = widths[i] * 0.5f, wb = widths[i + 1] * 0.5f;
            // u runs 0 to 1 across the strip and v counts points along it, so the texture repeats
            // once per segment.
            FxDraw.vertex(pose, buf, a.x - sx * wa, y, a.z - sz * wa, 0, i, color);
            FxDraw.vertex(pose, buf, a.x + sx * wa, y, a.z + sz * wa, 1, i, color);
            FxDraw.vertex(pose, buf, b.x + sx * wb, y, b.z + sz * wb, 1, i + 1, color);
            FxDraw.vertex(pose, buf, b.x - sx * wb, y, b.z - sz * wb, 0, i + 1, color);
        }
    }

    /** A jagged crack running out along the yaw direction: a dark strip, a glowing strip on top,
     *  and (outside solid mode) short light columns rising from its points. */
    private void fissure(State s, PoseStack ps, SubmitNodeCollector col, Vec3 center) {
        float a = s.ageInTicks;
        // The crack runs out over ticks 0–9 and closes over ticks 26–40. Nothing is drawn before
        // it starts or after it has closed.
        float run = FxDraw.smooth(FxDraw.phase(a, 0, 9));                 // the crack running out
        float close = 1f - FxDraw.smooth(FxDraw.phase(a, 26, 40));        // the crack closing
        if (run <= 0f || close <= 0f) return;
        float[] c = tint(s.style);
        float rad = s.yaw * Mth.DEG_TO_RAD;
        Vec3 dir = new Vec3(-Mth.sin(rad), 0, Mth.cos(rad));
        Vec3 side = new Vec3(-dir.z, 0, dir.x);
        float len = s.size * run;
        // Roughly two points per block of length, at least two so that n − 1 below is never zero;
        // size 3 gives 7 points.
        int n = Math.max(2, Mth.ceil(s.size * 2.0f) + 1);
        Vec3[] pts = new Vec3[n];
        float[] wDark = new float[n], wGlow = new float[n];
        for (int i = 0; i < n; i++) {
            float t = (float) i / (n - 1);
            // Sideways jitter is ±0.25 for hashes in 0..1, forced to zero at the first point so
            // the crack starts at the entity.
            float jag = (FxDraw.hash(i * 3.1f + s.id) - 0.5f) * 0.5f * (i == 0 ? 0 : 1);
            pts[i] = dir.scale(len * t).add(side.scale(jag));
            // Width is 0.3 at the start, reaches full width by t ≈ 0.12, then narrows to 0.4 at
            // the tip. The close factor shrinks every width as the crack seals.
            float taper = (1f - t * 0.6f) * Math.min(1f, t * 6f + 0.3f);
            wDark[i] = 0.55f * taper * close;
            wGlow[i] = 0.32f * taper * close;
        }
        float pulse = 0.8f + 0.2f * Mth.sin(a * 0.9f);
        boolean solid = FxDraw.solidFx();

        // The dark strip sits at y 0.03 in order 2, under the glowing strip at 0.04 in order 3,
        // which is narrower (0.32 against 0.55) so a dark edge shows around it.
        col.order(2).submitCustomGeometry(ps, solid ? FxDraw.SOLID : FxDraw.DARK, (pose, buf) ->
                groundStrip(pose, buf, pts, wDark, solid ? FxDraw.black()
                        : FxDraw.shade(0.02f, 0.02f, 0.03f, 0.9f * close), 0.03f));
        col.order(3).submitCustomGeometry(ps, FxDraw.STREAK.get(), (pose, buf) ->
                groundStrip(pose, buf, pts, wGlow,
                        FxDraw.light(c[0], c[1], c[2], 1.1f * close * pulse), 0.04f));
        // Solid mode stops here, without the light columns.
        if (solid) return;

        // light columns along the crack, tallest at the running tip
        col.order(3).submitCustomGeometry(ps, FxDraw.STREAK.get(), (pose, buf) -> {
            for (int i = 1; i < n; i++) {
                float t = (float) i / (n - 1);
                // While the crack is still running, columns near the tip get up to 1.4 extra
                // height (the boost is 1 at the last point and about 0.0025 at the first); once
                // run reaches 1 the boost is gone.
                float tip = run < 1f ? (float) Math.exp(-Math.abs(t - 1.0f) * 6f) : 0f;
                float h = (0.25f + 0.4f * FxDraw.hash(i + s.id * 0.3f) + 1.4f * tip)
                        * close * (0.8f + 0.2f * Mth.sin(a * 1.3f + i));
                Vec3 p = pts[i];
                // Each column rises from the strip height by h, 0.35 wide, fading to zero alpha at
                // the top.
                FxDraw.pillar(pose, buf, p.x, 0.04, 0.04 + h, p.z, 0.35f, center,
                        FxDraw.light(c[0], c[1], c[2], 0.8f * close), FxDraw.light(c[0], c[1], c[2], 0f));
            }
        });
    }

    /** A cluster of thorns rising out of the ground after a delay, then sinking back at the end of life. */
    private void thorns(State s, PoseStack ps, SubmitNodeCollector col) {
        float a = s.ageInTicks;
        int fuse = s.style; // the style field carries the delay before the thorns rise
        // Rises over three ticks after the delay and sinks over the last eight ticks of life; h is
        // their product and scales thorn length.
        float up = FxDraw.smooth(FxDraw.phase(a, fuse, fuse + 3));
        float gone = 1f - FxDraw.smooth(FxDraw.phase(a, s.life - 8, s.life));
        float h = up * gone;
        if (h <= 0.01f) return;
        float size = s.size;
        // Five to seven thorns, fixed per entity by its id.
        int n = 5 + (int) (FxDraw.hash(s.id * 1.3f) * 3f);
        // Read out before the lambda so the vertices use the rift's world light.
        int light = s.lightCoords;
        col.submitCustomGeometry(ps, THORN, (pose, buf) -> {
            for (int i = 0; i < n; i++) {
                float ang = FxDraw.hash(s.id + i * 7.1f) * Mth.TWO_PI;
                // the first thorn stands in the centre, nearly upright and longer
                float r = (i == 0 ? 0f : 0.15f + 0.45f * FxDraw.hash(s.id * 2.3f + i)) * size;
                float bx = Mth.cos(ang) * r, bz = Mth.sin(ang) * r;
                // Horizontal reach of the tip per unit of length: 0.08 for the centre thorn, 0.25
                // to 0.7 for the others for hashes in 0..1.
                float lean = i == 0 ? 0.08f : 0.25f + 0.45f * FxDraw.hash(s.id * 3.7f + i);
                // Length, not position, carries h, so thorns grow out of the ground and shrink
                // back into it.
                float len = (0.8f + 0.8f * FxDraw.hash(s.id * 5.1f + i)) * size * (i == 0 ? 1.25f : 1f) * h;
                float w = (0.07f + 0.06f * FxDraw.hash(s.id * 1.9f + i)) * size;
                // Bases sit 0.15 below ground so the square base is hidden.
                Vec3 base = new Vec3(bx, -0.15, bz);
                Vec3 tip = base.add(Mth.cos(ang) * lean * len, len, Mth.sin(ang) * lean * len);
                spike(pose, buf, base, tip, w, light);
            }
        });
    }

    /** A four-sided pyramid from a square base to the tip; each side is a quad with the tip doubled. */
    private static void spike(PoseStack.Pose pose, VertexConsumer buf, Vec3 base, Vec3 tip, float w, int light) {
        // Builds two side axes at right angles to the thorn's axis to lay out the square base
        // around it.
        Vec3 axis = tip.subtract(base).normalize();
        // Crossing a near-vertical axis with up would give almost a zero vector, so a fixed x axis
        // is used instead; the nearly upright centre thorn takes this path.
        Vec3 s1 = Math.abs(axis.y) > 0.95 ? new Vec3(1, 0, 0) : axis.cross(new Vec3(0, 1, 0)).normalize();
        Vec3 s2 = axis.cross(s1).normalize();
        Vec3[] corners = {base.add(s1.scale(w)), base.add(s2.scale(w)), base.add(s1.scale(-w)), base.add(s2.scale(-w))};
        for (int k = 0; k < 4; k++) {
            Vec3 p0 = corners[k];
            Vec3 p1 = corners[(k + 1) % 4];
            // One flat normal per face, from the base edge crossed with the edge to the tip.
            Vec3 nrm = p1.subtract(p0).cross(tip.subtract(p0)).normalize();
            // Each face takes a quarter of the texture's width, with v = 1 at the base and 0 at
            // the tip.
            float u0 = k * 0.25f;
            float u1 = u0 + 0.25f;
            thornVertex(pose, buf, p0, u0, 1, light, nrm);
            thornVertex(pose, buf, p1, u1, 1, light, nrm);
            // The tip vertex is written twice because the render type takes four vertices per
            // face, which turns each quad into a triangle.
            thornVertex(pose, buf, tip, (u0 + u1) * 0.5f, 0, light, nrm);
            thornVertex(pose, buf, tip, (u0 + u1) * 0.5f, 0, light, nrm);
        }
    }

    /**
     * White vertex colour leaves the texture's own colour, the light comes from the world, and the
     * normal goes through the pose so lighting follows the transform.
     */
    private static void thornVertex(PoseStack.Pose pose, VertexConsumer buf, Vec3 p, float u, float v,
                                    int light, Vec3 n) {
        buf.addVertex(pose, (float) p.x, (float) p.y, (float) p.z).setColor(0xFFFFFFFF).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                .setNormal(pose, (float) n.x, (float) n.y, (float) n.z);
    }

    /** Five grave hands rising in a ring around a dark pool, closing their grip, then sinking again. */
    private void grasp(State s, PoseStack ps, SubmitNodeCollector col) {
        float a = s.ageInTicks;
        // Each hand takes six ticks to surface after its own delay.
        final float head = 6;
        float end = s.life;
        // All hands and the pool sink over the last eight ticks of life.
        float sink = FxDraw.smooth(FxDraw.phase(a, end - 8, end));

        // the dark pool under the hands
        if (!FxDraw.solidFx()) {
            // The pool opens over four ticks to a radius of 1.6 and fades as the hands sink.
            col.submitCustomGeometry(ps, FxDraw.DARK, (pose, buf) ->
                    FxDraw.disc(pose, buf, 0, 0.02, 0, 1.6f * FxDraw.smooth(FxDraw.phase(a, 0, 4)), s.id,
                            FxDraw.shade(0.06f, 0.04f, 0.03f, 0.75f * (1f - sink))));
        }

        for (int i = 0; i < 5; i++) {
            // each hand surfaces with its own small delay
            float lag = FxDraw.hash(i + s.id * 0.37f) * 2f;
            float rise = FxDraw.smooth(FxDraw.phase(a, lag, head + lag));
            // gather combines rising and sinking; hands below 0.01 are skipped entirely.
            float gather = rise * (1f - sink);
            if (gather <= 0.01f) continue;
            // Five hands 72° apart around the yaw, each shifted ±15° by hash for hashes in 0..1.
            float ang = (s.yaw + i * 72f + (FxDraw.hash(i * 2.3f + s.id) - 0.5f) * 30f)
                    * Mth.DEG_TO_RAD;
            // Distance from the centre, 0.8 to 1.05 blocks.
            float radius = 0.8f + FxDraw.hash(i * 5.1f + s.id) * 0.25f;
            CreepyRenderState hs = new CreepyRenderState();
            // Offsetting each hand's time by seven ticks keeps their motion out of step.
            hs.time = a + i * 7f;
            hs.entityId = s.id * 8 + i;                      // each hand idles out of phase
            // The value passed as special starts at 0.35 and rises to 1 over the four ticks after
            // the hand has surfaced, then falls back as it sinks.
            hs.special = 0.35f + 0.65f * FxDraw.smooth(FxDraw.phase(a, head + lag, head + lag + 4f))
                    * (1f - sink);
            hs.speed = 0.5f * rise * (1f - sink);
            ps.pushPose();
            // the hand rises out of the ground rather than appearing
            ps.translate(Mth.cos(ang) * radius, -1.15f + 1.3f * gather, Mth.sin(ang) * radius);
            // Turns the hand to face along the radial line, then tilts it up to 22° about x with a
            // ±4° sway.
            ps.rotateDegrees(Axis.YP, -ang * Mth.RAD_TO_DEG - 90f);
            ps.rotateDegrees(Axis.XP, 22f * gather + Mth.sin(a * 0.31f + i) * 4f);
            // Same flip and −1.5 shift as the hell hand, at the grave-hand scale of 0.42, which
            // equals GRASP_SCALE.
            ps.scale(-0.42f, -0.42f, 0.42f);
            ps.translate(0, -1.5f, 0);
            // Uses the rift's world light and a plain white tint, unlike the full-bright hell
            // hand.
            col.submitModel(hand, hs, ps, GRAVE_HAND, s.lightCoords, OverlayTexture.NO_OVERLAY,
                    ARGB.color(255, 255, 255, 255), null, 0);
            ps.popPose();
        }
    }

    /**
     * Same vertex layout as thornVertex, taking JOML vectors for the page geometry.
     */
    private static void litVertex(PoseStack.Pose pose, VertexConsumer buf, Vector3f p, float u, float v,
                                  int light, Vector3f n) {
        buf.addVertex(pose, p.x, p.y, p.z).setColor(0xFFFFFFFF).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                .setNormal(pose, n.x, n.y, n.z);
    }

    /** Twenty-eight tumbling pages circling the centre, widening and dropping as they fade out. */
    private void pages(State s, PoseStack ps, SubmitNodeCollector col) {
        float a = s.ageInTicks;
        float end = s.life;
        // Pages spread in over the first eight ticks and leave over the last eight; nothing is
        // drawn before or after.
        float spin = FxDraw.smooth(FxDraw.phase(a, 0, 8));        // the appearance
        float fall = FxDraw.smooth(FxDraw.phase(a, end - 8, end)); // the exit
        if (spin <= 0f || fall >= 1f) return;

        int light = s.lightCoords;
        col.submitCustomGeometry(ps, PAGE, (pose, buf) -> {
            for (int i = 0; i < 28; i++) {
                // The three hashes depend only on the page index, so every pages rift lays out the
                // same pattern, scaled by its size.
                float h0 = FxDraw.hash(i * 1.7f + 0.3f);
                float h1 = FxDraw.hash(i * 2.9f + 1.1f);
                float h2 = FxDraw.hash(i * 4.3f + 2.7f);
                // Angular speed of 0.22–0.42 radians per tick for hashes in 0..1, cut to 40% at
                // the start and reaching full speed as spin reaches 1.
                float w = (0.22f + 0.2f * h1) * (spin * 0.6f + 0.4f);
                float theta = h0 * Mth.TWO_PI + a * w;
                // Orbit radius 0.55–1.0 of size, widening by up to 60% during the exit.
                float r = s.size * (0.55f + 0.45f * h1) * spin * (1f + 0.6f * fall);
                // Base height 0.25–2.85 with a ±0.3 bob. During the exit higher pages drop further
                // (up to 2 × h2), and the height is held at 0.05 or more so pages stay above
                // ground.
                float y = 0.25f + 2.6f * h2 + 0.3f * Mth.sin(a * 0.2f + i) - 2f * fall * fall * h2;
                Vector3f c = new Vector3f(Mth.cos(theta) * r, Math.max(0.05f, y), Mth.sin(theta) * r);
                // along is the direction of travel around the circle and out points away from the
                // centre.
                Vector3f along = new Vector3f(-Mth.sin(theta), 0, Mth.cos(theta));
                Vector3f out = new Vector3f(Mth.cos(theta), 0, Mth.sin(theta));
                // the page rolls around its direction of travel
                float tumble = a * (0.3f + 0.4f * h0) + i;
                // across turns in the plane of up and out as tumble advances, so the page rolls
                // about along.
                Vector3f across = new Vector3f(0, Mth.cos(tumble), 0)
                        .add(new Vector3f(out).mul(Mth.sin(tumble)));
                // The face normal is along crossed with across; both have unit length and are at
                // right angles, so the normalize only guards rounding.
                Vector3f n = new Vector3f(along).cross(across).normalize();
                // Half sizes, making each page 0.32 by 0.42 blocks.
                float hw = 0.16f, hh = 0.21f;
                Vector3f p0 = new Vector3f(c).sub(new Vector3f(along).mul(hw)).sub(new Vector3f(across).mul(hh));
                Vector3f p1 = new Vector3f(c).add(new Vector3f(along).mul(hw)).sub(new Vector3f(across).mul(hh));
                Vector3f p2 = new Vector3f(c).add(new Vector3f(along).mul(hw)).add(new Vector3f(across).mul(hh));
                Vector3f p3 = new Vector3f(c).sub(new Vector3f(along).mul(hw)).add(new Vector3f(across).mul(hh));
                litVertex(pose, buf, p0, 0, 1, light, n);
                litVertex(pose, buf, p1, 1, 1, light, n);
                litVertex(pose, buf, p2, 1, 0, light, n);
                litVertex(pose, buf, p3, 0, 0, light, n);
            }
        });
    }

    /** Draw jagged bolt arcs in two passes: a coloured body and a near-white core.
     *  Solid mode uses thinner opaque ribbons with pinched tips. */
    private static void drawBolts(PoseStack ps, SubmitNodeCollector col, List<Vec3[]> arcs,
                                  List<Float> arcA, Vec3 center, float br, float bgc, float bb) {
        // Solid mode draws both passes as opaque ribbons in one submission, with a higher alpha
        // floor so faint arcs stay visible.
        if (FxDraw.solidFx()) {
            col.order(3).submitCustomGeometry(ps, FxDraw.SOLID, (pose, buf) -> {
                for (int i = 0; i < arcs.size(); i++) {
                    Vec3[] pts = arcs.get(i);
                    float alpha = arcA.get(i);
                    float[] body = new float[pts.length], flash = new float[pts.length];
                    for (int k = 0; k < pts.length; k++) {
                        // t runs 0 to 1 along the arc; the divisor pts.length − 1 means each arc
                        // needs at least two points.
                        float t = (float) k / (pts.length - 1);
                        // The 0.4 power keeps the arc thick over most of its length and pinches it
                        // near the far end. The 0.2 × (1 − t) term keeps the start open: the taper
                        // is 0.2 at t = 0 and 0.9 at t = 0.5.
                        float taper = (float) Math.pow(Mth.sin(t * 3.1415927f), 0.4) * 0.8f
                                + 0.2f * (1f - t);
                        body[k] = 0.07f * taper;
                        flash[k] = 0.025f * taper;
                    }
                    // Alpha ranges from 0.55 to 1.0 as the arc's alpha goes from 0 to 1.
                    FxDraw.ribbon(pose, buf, pts, body, null, FxDraw.light(br, bgc, bb, 0.55f + 0.45f * alpha),
                            center, 1.0f, 0f);
                    // The near-white core is drawn as a second ribbon over the body, using the
                    // point list nudged by 0.01.
                    FxDraw.ribbon(pose, buf, FxDraw.nudge(pts, center, 0.01), flash, null,
                            FxDraw.light(1, 0.8f, 0.85f, 0.6f + 0.4f * alpha), center, 1.0f, 0f);
                }
            });
            return;
        }
        // The translucent path tapers only between 0.6 and 1.0 and uses widths about three times
        // the solid ones, so the glow stays wide to the ends.
        col.order(3).submitCustomGeometry(ps, FxDraw.STREAK.get(), (pose, buf) -> {
            for (int i = 0; i < arcs.size(); i++) {
                Vec3[] pts = arcs.get(i);
                float alpha = arcA.get(i);
                float[] body = new float[pts.length], flash = new float[pts.length];
                for (int k = 0; k < pts.length; k++) {
                    float t = (float) k / (pts.length - 1);
                    float taper = 0.6f + 0.4f * Mth.sin(t * 3.1415927f);
                    body[k] = 0.22f * taper;
                    flash[k] = 0.07f * taper;
                }
                // The body takes the caller's colour (red for portal, orange for hell, violet for
                // rupture), and the core a pink-white over it at full arc alpha.
                FxDraw.ribbon(pose, buf, pts, body, null, FxDraw.light(br, bgc, bb, 0.9f * alpha), center, 1, 0);
                FxDraw.ribbon(pose, buf, pts, flash, null, FxDraw.light(1f, 0.85f, 0.95f, alpha), center, 1, 0);
            }
        });
    }

    /**
     * A violet sigil that charges for 30 ticks with arcs crawling towards its centre, then erupts:
     * a column of smoke and light rises, arcs shoot upward, a shock ring expands and a flash fades,
     * and everything cools out over the following ticks.
     */
    private void rupture(State s, PoseStack ps, SubmitNodeCollector col, Vec3 center, CameraRenderState cam) {
        float a = s.ageInTicks;
        final float erupt = 30f;
        final float r = 2.4f;
        Vector3f u = new Vector3f(1, 0, 0), v = new Vector3f(0, 0, 1);

        // k is the charge from 0 to 1 over the 30 ticks before eruption; swell fades the sigil in
        // over the first six ticks.
        float k = FxDraw.phase(a, 0, erupt);
        float swell = FxDraw.smooth(FxDraw.phase(a, 0, 6));
        // ticks since the eruption, or -1 before it
        float after = a >= erupt ? a - erupt : -1f;
        // Before eruption the fade is 1. From four ticks after the eruption to 22 ticks after
        // (tick 52) it falls to 0, and then the method returns at once.
        float coolFade = after < 0f ? 1f : 1f - FxDraw.smooth(FxDraw.phase(after, 4f, 52f - erupt));
        if (coolFade <= 0f) return;
        // flickers in the last eight ticks before the eruption
        float keen = a > erupt - 8f && a < erupt ? (Mth.sin(a * 4f) > 0f ? 1.2f : 0.7f) : 1f;
        // Charging heat grows with k squared and the flicker. The eruption adds 1.2 ×
        // e^(−after/4). If k and swell are both 1 at tick 30, hot is 1.15 + 1.2 = 2.35.
        float hot = (swell * (0.35f + 0.8f * k * k) * keen
                     + (after >= 0f ? 1.2f * (float) Math.exp(-after / 4f) : 0f)) * coolFade;
        // Spin speeds up with the charge, from 0.04 to 0.16 radians per tick.
        float spin = a * (0.04f + 0.12f * k);
        boolean solid = FxDraw.solidFx();

        if (!solid) {
            col.submitCustomGeometry(ps, FxDraw.DARK, (pose, buf) ->
                    FxDraw.disc(pose, buf, 0, 0.02, 0, r * 1.3f, 0, FxDraw.shade(0, 0, 0, 0.55f * swell * coolFade)));
            col.order(1).submitCustomGeometry(ps, FxDraw.GLOW.get(), (pose, buf) ->
                    FxDraw.disc(pose, buf, 0, 0.035, 0, r * 1.6f, 0, FxDraw.light(0.35f, 0.06f, 0.65f, 0.6f * hot)));
        }
        col.order(1).submitCustomGeometry(ps, FxDraw.RUNE.get(), (pose, buf) -> {
            FxDraw.disc(pose, buf, 0, 0.045, 0, r * 1.08f, spin, FxDraw.light(0.62f, 0.20f, 1, hot));
            FxDraw.disc(pose, buf, 0, 0.05, 0, r * 0.55f, -spin * 1.8f, FxDraw.light(0.95f, 0.30f, 1, hot * 0.8f));
        });
        col.order(3).submitCustomGeometry(ps, FxDraw.RING.get(), (pose, buf) ->
                FxDraw.annulus(pose, buf, new Vec3(0, 0.06, 0), u, v,
                        r - 0.35f, r, 48, 4.0f, -spin, FxDraw.light(0.75f, 0.3f, 1, hot * 0.9f)));

        // arcs from the rim: toward the centre while charging, upward for ten ticks after the eruption
        List<Vec3[]> arcs = new ArrayList<>();
        List<Float> arcA = new ArrayList<>();
        float bucket = Mth.floor(a / 2f);
        // While charging, 1 + floor(4k) tries, rising from 1 to 5. Five tries for the ten ticks
        // after the eruption and none after that. Each try is dropped when its hash is above 0.75.
        int tears = after < 0f ? 1 + (int) (k * 4) : (after < 10f ? 5 : 0);
        for (int t = 0; t < tears; t++) {
            float seed = bucket * 6.7f + t * 5.9f + s.id * 0.37f;
            if (FxDraw.hash(seed) > 0.75f) continue;
            float ang = FxDraw.hash(seed + 1) * Mth.TWO_PI;
            Vec3 from = new Vec3(Mth.cos(ang) * r, 0.07, Mth.sin(ang) * r);
            // Charging arcs reach for a point above the centre that rises to 0.9 with the charge.
            // After the eruption they go straight up, 1 to 5 blocks for hashes in 0..1.
            Vec3 to = after < 0f ? new Vec3(0, 0.1 + k * 0.8, 0)
                                 : new Vec3(0, 1.0 + FxDraw.hash(seed + 2) * 4, 0);
            arcs.add(FxDraw.bolt(from, to, 3, 0.3f, seed));
            arcA.add(0.9f * coolFade);
        }
        if (!arcs.isEmpty()) drawBolts(ps, col, arcs, arcA, center, 0.45f, 0.1f, 0.85f);
        if (after < 0f) return; // not erupted yet

        // the column: grows in over two ticks, then narrows and fades
        float settle = (1f - FxDraw.smooth(FxDraw.phase(after, 0f, 52f - erupt)))
                * (after < 2f ? after / 2f : 1f);
        // Height starts at 1.6 and reaches 8 two ticks after the eruption; at one tick it is 4.8.
        float mh = 8f * Math.min(1f, after / 2.5f + 0.2f);
        // Width is 1.5 times the sigil radius, 3.6 at full strength, shrinking with settle.
        float mw = r * 1.5f * settle;
        if (settle > 0.01f) {
            // Twelve spine points with a ±0.08 sway in x and z that drifts with time. Widths taper
            // to 0.45 at the top, with glow, core and hot strand at 1.25, 0.75 and 0.12 of the
            // width.
            Vec3[] spine = new Vec3[12];
            float[] wg = new float[spine.length], wc = new float[spine.length], wh = new float[spine.length];
            for (int q = 0; q < spine.length; q++) {
                float t = (float) q / (spine.length - 1);
                float wob = Mth.sin(t * 9f + a * 0.9f) * 0.08f;
                spine[q] = new Vec3(wob, t * mh, Mth.cos(t * 7f + a * 0.8f) * 0.08f);
                float taper = (1f - 0.55f * t);
                wg[q] = mw * 1.25f * taper; wc[q] = mw * 0.75f * taper; wh[q] = mw * 0.12f * taper;
            }
            // Scroll rate for the smoke textures; the core layer scrolls 1.3 times faster than the
            // glow.
            float flow = a * 0.25f;
            int magenta = FxDraw.light(0.65f, 0.18f, 1f, 1.1f * settle);   // outer glow
            int dark = FxDraw.shade(0.03f, 0, 0.06f, 0.92f * settle);     // the dark core
            int white = FxDraw.light(1f, 0.85f, 1f, settle);               // hot centre strand
            // Solid mode narrows the rim to 0.62 and the core to half and draws three opaque
            // layers. Orders 1–3 and growing nudges (0, 0.03, 0.06) keep the black core in front
            // of the rim and the bright strand in front of both.
            if (solid) {
                float[] rim = new float[spine.length], coreQ = new float[spine.length];
                for (int q = 0; q < spine.length; q++) {
                    rim[q] = wg[q] * 0.62f;
                    coreQ[q] = wc[q] * 0.5f;
                }
                col.order(1).submitCustomGeometry(ps, FxDraw.SOLID, (pose, buf) ->
                        FxDraw.ribbon(pose, buf, spine, rim, null,
                                FxDraw.light(0.6f, 0.16f, 0.95f, 0.55f + 0.45f * settle), center, 1, 0));
                col.order(2).submitCustomGeometry(ps, FxDraw.SOLID, (pose, buf) ->
                        FxDraw.ribbon(pose, buf, FxDraw.nudge(spine, center, 0.03), coreQ, null, FxDraw.black(), center, 1, 0));
                col.order(3).submitCustomGeometry(ps, FxDraw.SOLID, (pose, buf) ->
                        FxDraw.ribbon(pose, buf, FxDraw.nudge(spine, center, 0.06), wh, null,
                                FxDraw.light(1f, 0.8f, 1f, 0.6f + 0.4f * settle), center, 1, 0));
            } else {
                // Translucent path: magenta smoke glow, a dark smoke core nudged 0.04, and a white
                // streak nudged 0.08, in orders 1 to 3.
                col.order(1).submitCustomGeometry(ps, FxDraw.SMOKE_GLOW.get(), (pose, buf) ->
                        FxDraw.ribbon(pose, buf, spine, wg, null, magenta, center, 0.7f * 0.5f, -flow));
                col.order(2).submitCustomGeometry(ps, FxDraw.SMOKE, (pose, buf) ->
                        FxDraw.ribbon(pose, buf, FxDraw.nudge(spine, center, 0.04), wc, null, dark, center, 0.7f * 0.5f, -flow * 1.3f));
                col.order(3).submitCustomGeometry(ps, FxDraw.STREAK.get(), (pose, buf) ->
                        FxDraw.ribbon(pose, buf, FxDraw.nudge(spine, center, 0.08), wh, null, white, center, 1, 0));
            }
        }

        // shock ring and flash right after the eruption
        float g = 1f - (float) Math.exp(-after / 3f);
        // Ring and flash last 14 ticks after the eruption, and the ring's alpha falls with emerge
        // squared.
        float emerge = 1f - FxDraw.phase(after, 0f, 14f);
        if (emerge > 0f) {
            float rg = r + 3.5f * g, band = 0.4f + 1.2f * g;
            col.order(3).submitCustomGeometry(ps, FxDraw.RING.get(), (pose, buf) ->
                    FxDraw.annulus(pose, buf, new Vec3(0, 0.1, 0), u, v, rg - band, rg,
                            48, 4.0f, 0, FxDraw.light(0.7f, 0.3f, 1, 1.2f * emerge * emerge)));

            Vector3f right = FxDraw.right(cam.orientation), up = FxDraw.up(cam.orientation);
            // soft falls below 0.05 about nine ticks after the eruption (3 × ln 20 ≈ 8.99), which
            // is when the solid ball stops being drawn.
            float soft = (float) Math.exp(-after / 3f);   // 1 → 0 after the eruption
            if (solid) {
                if (soft > 0.05f) {
                    FxDraw.solidBall(col, ps, new Vec3(0, 1.0, 0), 0.15f + 0.6f * soft, after * 0.2f,
                            FxDraw.light(0.85f, 0.55f, 1f, 0.5f + 0.5f * soft));
                }
            } else {
                // Camera-facing flash 1.6 blocks up, growing from 4 by 0.3 per tick while soft
                // fades it.
                col.order(5).submitCustomGeometry(ps, FxDraw.SOFT, (pose, buf) ->
                        FxDraw.billboard(pose, buf, new Vec3(0, 1.6, 0), right, up, 4f + after * 0.3f, 0,
                                FxDraw.shade(0.6f, 0.3f, 1, 0.6f * soft)));
            }
        }
    }
}
