package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.block.HeadBlock;
import net.zensalio.block.WatchingHeadBlockEntity;
import net.zensalio.client.model.AnimatedArmorModel;

import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

// renders the head blocks: bunnyman, mothman and flatwoods monster heads draw
// their creature's animated head mesh; antlerkin heads light eye embers at
// night; every other head gets pupils that follow the camera.
public class WatchingHeadRenderer implements BlockEntityRenderer<WatchingHeadBlockEntity, WatchingHeadRenderer.State> {
    public static class State extends BlockEntityRenderState {
        float yRot; // degrees
        float time; // game time + frame partial, drives all the animation
        boolean antlerkin; // antler sockets; false -> camera-tracking pupils
        float night;       // ArmorLights.night — antlerkin embers light only at night
        int moving;        // 0 none, else BUNNY/MOTH/FLATWOODS
        float seed;        // per-block phase offset so neighbours never move in lockstep
    }

    private static final RenderType PUPIL = RenderTypes.entityTranslucentEmissive(ZensaLio.id("textures/entity/fx/pupil.png"));
    private static final Glow EMBER = Glow.of(ZensaLio.id("textures/entity/armor_fx/antler_eye.png"));
    private static final Glow HALO = Glow.of(ZensaLio.id("textures/entity/armor_fx/antler_halo.png"));

    static final int BUNNY = 1, MOTH = 2, FLATWOODS = 3;
    // bunnyman's skin is cutout; mothman and flatwoods draw through their
    // glow textures
    private static final RenderType BUNNY_SKIN = RenderTypes.entityCutout(ZensaLio.id("textures/entity/bunnyman.png"));
    private static final Glow MOTH_GLOW = Glow.of(ZensaLio.id("textures/entity/mothman_glow.png"));
    private static final Glow FLATWOODS_GLOW = Glow.of(ZensaLio.id("textures/entity/flatwoods_monster_glow.png"));

    static final class PartsState { float time, seed; }
    static final class Parts extends net.minecraft.client.model.Model<PartsState> {
        final java.util.function.Function<String, ModelPart> part;
        private final java.util.function.BiConsumer<Parts, PartsState> anim;
        Parts(ModelPart root, java.util.function.Function<String, ModelPart> part,
              java.util.function.BiConsumer<Parts, PartsState> anim) {
            super(root, id -> BUNNY_SKIN);
            this.part = part; this.anim = anim;
        }
        /**
         * The animations add to rotations with +=. Resetting to the bind pose first stops them
         * piling up from frame to frame.
         */
        @Override public void setupAnim(PartsState s) { resetPose(); anim.accept(this, s); }
    }
    // lift a creature def from its rig bone down to a root holding the named
    // move-children (at their own bind pose, we animate relative to it)
    private static Parts lift(net.minecraft.client.model.geom.builders.LayerDefinition def, String[] names,
                              java.util.function.BiConsumer<Parts, PartsState> anim) {
        ModelPart baked = def.bakeRoot();
        // The lookup reaches every part under the rig, but only the named parts and their subtrees
        // end up under the new root and get drawn. Names missing from the def are skipped.
        var lookup = (baked.hasChild("rig") ? baked.getChild("rig") : baked).createPartLookup();
        java.util.Map<String, ModelPart> kids = new java.util.HashMap<>();
        for (String n : names) { ModelPart p = lookup.apply(n); if (p != null) kids.put(n, p); }
        return new Parts(new ModelPart(List.of(), kids), lookup, anim);
    }

    // restrained cartoon life: each move owns its own phase; most of the time
    // is stillness, punctuated by one small thing happening alone; occasionally
    // two. flick(t, every, chance) gives how "up" the part is (snaps open,
    // settles slowly).
    private static float flick(float t, float every, float chance) {
        float slot = Mth.floor(t / every), local = t - slot * every;
        if (AnimatedArmorModel.hash(slot * 1.7f + 0.3f) > chance) return 0f; // sat still
        float start = AnimatedArmorModel.hash(slot + 4.1f) * every * 0.5f;
        float x = local - start;
        if (x <= 0f || x > 26f) return 0f;
        // Smoothstep from 0 to 1 over 2.5 ticks. At x = 2.5 it equals 1, which matches the settle
        // branch's exp(0)·cos(0), so there is no jump.
        if (x < 2.5f) { float k = x / 2.5f; return k * k * (3f - 2f * k); }         // snap out
        // This is a damped wobble. At the 26-tick cutoff, exp(-23.5/4.5) ≈ 0.005, so dropping to 0
        // is invisible.
        return (float)Math.exp(-(x - 2.5f) / 4.5f) * Mth.cos((x - 2.5f) * 0.95f);   // settle
    }

    private static Parts bunny;
    /**
     * Built once on first use and shared by every bunnyman head. Per-block variety comes only from
     * the seed passed in PartsState.
     */
    private static Parts bunny() {
        if (bunny == null) bunny = lift(net.zensalio.client.model.KillerMeshes.bunnyman(),
            new String[]{"ear_r", "ear_l"}, (m, s) -> {
                float t = s.time + s.seed;
                // two independent timelines + a shared overlay: the tip trails
                // the stem, sometimes both ears wake at once
                float fr = flick(t, 70f, 0.6f), fl = flick(t + 31f, 95f, 0.5f);
                float both = flick(t + 57f, 230f, 0.35f);
                ModelPart er = m.part.apply("ear_r"), ert = m.part.apply("ear_r_tip");
                ModelPart el = m.part.apply("ear_l"), elt = m.part.apply("ear_l_tip");
                float sway = Mth.sin(t * 0.045f) * 0.03f; // both ears lean, lazy
                if (er != null) { er.xRot += 0.32f * (fr + both) + sway; er.zRot += -0.20f * fr + 0.02f * Mth.sin(t * 0.06f); }
                // This uses the same slot and chance as `fr`, but 1.5 ticks later, so the tip
                // trails the stem. Keep it in step with `fr` on line 100.
                if (ert != null) ert.xRot += 0.40f * flick(t - 1.5f, 70f, 0.6f) + 0.25f * both;
                if (el != null) { el.zRot += 0.22f * (fl + both) + sway * 0.6f; el.xRot += 0.10f * fl; }
                // The 31-tick offset must match `fl` on line 100 for the tip to trail the left
                // stem by 2 ticks.
                if (elt != null) elt.zRot += 0.30f * flick(t - 2f + 31f, 95f, 0.5f);
            });
        return bunny;
    }
    private static Parts moth;
    private static Parts moth() {
        if (moth == null) moth = lift(net.zensalio.client.model.KillerMeshes.mothman(),
            new String[]{"eye_r", "eye_l"}, (m, s) -> {
                float t = s.time + s.seed;
                // pulse, very slow, both eyes together
                float pulse = 1.04f + 0.035f * (0.5f + 0.5f * Mth.sin(t * 0.12f));
                for (String n : new String[]{"eye_r", "eye_l"}) { ModelPart e = m.part.apply(n); if (e != null) e.xScale = e.yScale = e.zScale = pulse; }
                // one facet per eye shows at a time, cycling through the three
                int turn = Mth.floor(t / 5f); // advance every 5 ticks
                for (int i = 0; i < 6; i++) {
                    // Indices 0–2 map to facets_r0..r2 and 3–5 to facets_l0..l2. The left eye runs
                    // one step ahead, so at turn 0 the right eye shows facet 0 and the left shows
                    // facet 1.
                    ModelPart f = m.part.apply("facets_" + (i < 3 ? "r" : "l") + i % 3);
                    if (f != null) f.visible = Math.floorMod(turn + (i < 3 ? 0 : 1), 3) == i % 3;
                }
            });
        return moth;
    }
    private static Parts flatwoods;
    private static Parts flatwoods() {
        if (flatwoods == null) flatwoods = lift(net.zensalio.client.model.KillerMeshes.flatwoods_monster(),
            new String[]{"head"}, (m, s) -> {
                ModelPart h = m.part.apply("head");
                // The head is drawn straight under the lifted root, so its bind offset and
                // rotation are zeroed and placement comes only from the fit transform.
                if (h != null) { h.setPos(0, 0, 0); h.setRotation(0, 0, 0); // pin it true
                    h.xScale = h.yScale = h.zScale = 1.012f; } // + a hairsbreadth: kills z-fight
                // hide the face lids
                for (String n : new String[]{"face_lid_r", "face_lid_l"}) {
                    ModelPart lid = m.part.apply(n); if (lid != null) lid.visible = false;
                }
            });
        return flatwoods;
    }

    // the moving heads: the creature's head mesh, fitted into the block by its
    // HeadRigs fit and turned with the block's facing
    private void submitMoving(State state, PoseStack poseStack, SubmitNodeCollector collector) {
        HeadRigs.Fit fit; Parts parts; RenderType type; int light; int color = -1;
        switch (state.moving) {
            case BUNNY -> {
                fit = HeadRigs.BUNNYMAN; parts = bunny(); type = BUNNY_SKIN;
                light = state.lightCoords; }              // normal world light
            case MOTH -> { fit = HeadRigs.MOTHMAN; parts = moth(); type = MOTH_GLOW.get();
                // 0xf000f0 is full-bright packed light, so the glow heads ignore world light.
                light = 0xf000f0;
                // let the textures carry it: one nearly-white vertex tint
                // breathing ~20% brighter and back. a single number, no
                // per-pixel work
                float b = 0.82f + 0.18f * Mth.sin((state.time + state.seed) * 0.12f);
                // b swings between 0.64 and 1.0.
                color = ARGB.colorFromFloat(1f, b, b, b);
            }
            default -> { fit = HeadRigs.FLATWOODS_MONSTER; parts = flatwoods(); type = FLATWOODS_GLOW.get();
                light = 0xf000f0;
                // same idea: a slow swell plus a faint flicker
                float t = state.time + state.seed;
                // Swell plus flicker keep b between 0.58 and 0.98.
                float b = 0.78f + 0.14f * Mth.sin(t * 0.07f) + 0.06f * Mth.sin(t * 0.9f) * Mth.sin(t * 0.13f);
                color = ARGB.colorFromFloat(1f, b, b, b);
            }
        }
        // only bunny draws in the shadow pass; the glow heads skip it
        if (state.moving != BUNNY && ShaderCompat.shadowPass()) return;
        PartsState ps = new PartsState(); ps.time = state.time; ps.seed = state.seed;
        float sc = fit.scale();
        poseStack.pushPose();
        poseStack.translate(0.5f, 0f, 0.5f);
        // Rotates about the block's bottom-centre so every facing stays inside the same block
        // cell.
        poseStack.rotateDegrees(Axis.YP, -state.yRot);
        poseStack.translate(-0.5f, 0f, -0.5f);
        poseStack.translate((8f - sc * fit.cx()) / 16f, (0f - sc * fit.cy()) / 16f,
            (8f - sc * fit.cz()) / 16f);
        poseStack.scale(-sc, -sc, sc); // flip x/y into model space
        collector.submitModel(parts, ps, poseStack, type, light, OverlayTexture.NO_OVERLAY,
            color, null, 0);
        poseStack.popPose();
    }

    public WatchingHeadRenderer(BlockEntityRendererProvider.Context context) {}

    @Override public State createRenderState() { return new State(); }

    @Override
    public void extractRenderState(WatchingHeadBlockEntity head, State state, float partialTicks,
                                   Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(head, state, partialTicks, cameraPosition, breakProgress);
        // Block states without FACING are drawn facing north.
        Direction facing = head.getBlockState().hasProperty(HeadBlock.FACING)
            ? head.getBlockState().getValue(HeadBlock.FACING) : Direction.NORTH;
        state.yRot = switch (facing) {
            case EAST -> 90f; case SOUTH -> 180f; case WEST -> 270f; default -> 0f;
        };
        // With no level the time stays 0, so every animation holds its first frame.
        state.time = head.getLevel() == null ? 0f : head.getLevel().getGameTime() + partialTicks;
        state.antlerkin = head.getBlockState().is(ModRegistry.ANTLERKIN_HEAD_BLOCK.get());
        state.night = state.antlerkin ? ArmorLights.night(partialTicks) : 0f;
        var bs = head.getBlockState();
        state.moving = bs.is(ModRegistry.BUNNYMAN_HEAD_BLOCK.get()) ? BUNNY
                     : bs.is(ModRegistry.MOTHMAN_HEAD_BLOCK.get()) ? MOTH
                     : bs.is(ModRegistry.FLATWOODS_MONSTER_HEAD_BLOCK.get()) ? FLATWOODS : 0;
        // `& 1023` keeps 0..1023, and ×0.37 gives a phase of 0 to about 378 ticks.
        state.seed = (head.getBlockPos().hashCode() & 1023) * 0.37f; // 0..~380, spread
    }

    @Override public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector,
                                 CameraRenderState camera) {
        // Moving heads decide shadow-pass handling themselves in submitMoving.
        if (state.moving != 0) { submitMoving(state, poseStack, collector); return; }
        // the static heads stay out of the shadow pass
        if (ShaderCompat.shadowPass()) return;
        // antlerkin draws embers; the rest get pupils that follow the camera,
        // projected into this block's local pixel space, depth kept
        if (state.antlerkin) { submitEmbers(state, poseStack, collector); return; }
        Vector3f cam = new Vector3f(
            (float)(camera.pos.x - state.blockPos.getX()) - 0.5f,
            (float)(camera.pos.y - state.blockPos.getY()),
            (float)(camera.pos.z - state.blockPos.getZ()) - 0.5f);
        // apply the inverse of the render yaw so `cam` lives in the eye-mesh
        // frame, then scale into block pixels
        cam.rotateY(state.yRot * 0.017453292f);
        // The +8 moves the origin back from the block centre to its corner, where the eye
        // coordinates are measured.
        cam.set(cam.x * 16f + 8f, cam.y * 16f, cam.z * 16f + 8f);

        // eye positions in block pixels, from HeadEyes
        float[] eyes = HeadEyes.NEIGHBOR;
        // flicker breathes so they catch the light.
        float size = 1.0f;
        float flicker = 0.88f + 0.12f * Mth.sin(state.time * 0.37f) * Mth.sin(state.time * 0.11f + 1f);
        // Opaque grey. The flicker spans 0.76..1.0, so each channel runs from 193 to 255.
        int lum = 0xff000000 | (Mth.floor(255 * flicker) << 16) | (Mth.floor(255 * flicker) << 8) | Mth.floor(255 * flicker);

        poseStack.pushPose();
        poseStack.translate(0.5f, 0f, 0.5f);
        poseStack.rotateDegrees(Axis.YP, -state.yRot);
        poseStack.translate(-0.5f, 0f, -0.5f);
        collector.submitCustomGeometry(poseStack, PUPIL, (pose, buffer) -> {
            // A trailing group of fewer than three numbers is ignored.
            for (int i = 0; i + 2 < eyes.length; i += 3) {
                float x = eyes[i], y = eyes[i + 1], z = eyes[i + 2] - 0.030f; // nudge toward camera
                // swim the pupil toward the camera within the white, from the
                // eye's center (normalized so it stays inside the eye)
                float dx = cam.x - x, dy = cam.y - y, dz = cam.z - z;
                float len = Mth.sqrt(dx * dx + dy * dy + dz * dz);
                // With the camera within 0.001 px of the eye, the pupil stays centred instead of
                // dividing by zero.
                float sx = len > 1e-3f ? (dx / len) * 1.8f : 0f;
                float sy = len > 1e-3f ? (dy / len) * 1.8f : 0f;
                float m = Mth.sqrt(sx * sx + sy * sy);
                // The direction is stretched by 1.8 and then its x/y part is capped at length 1.
                // Seen head-on the pupil barely moves, while from the side it reaches the edge: up
                // to 0.55 px sideways and 0.4 px vertically.
                if (m > 1f) { sx /= m; sy /= m; } // keep it within the white
                // The pupil is 1.1 px across when size is 1.
                float cx = x + sx * 0.55f, cy = y + sy * 0.4f, r = size * 0.55f;
                quad(pose, buffer, (cx - r) / 16f, (cy - r) / 16f, (cx + r) / 16f, (cy + r) / 16f, z / 16f, lum);
            }
        });
        poseStack.popPose();
    }

    // antlerkin: the eye sockets glow at night, a halo around each ember.
    private void submitEmbers(State state, PoseStack poseStack, SubmitNodeCollector collector) {
        float n = state.night;
        // Nothing is drawn while n is at or below 0.01.
        if (n <= 0.01f) return; // closed by day
        // Smoothstep on n eases the embers in and out. breathe stays between 0.72 and 1.0, and the
        // block-position phase keeps neighbours apart.
        float glow = n * n * (3f - 2f * n), breathe = 0.86f
            + 0.14f * Mth.sin(state.time * 0.11f + state.blockPos.hashCode()) * Mth.sin(state.time * 0.037f);
        float b = glow * breathe;
        int halo = FxDraw.light(1f, 0.42f, 0.08f, 0.55f * b);
        int eye = FxDraw.light(1f, 0.62f, 0.2f, b);
        // antler eye positions in block pixels, in this renderer's north frame
        float[] eyes = HeadEyes.ANTLERKIN;
        float s = 0.8435f; // ember size scale
        poseStack.pushPose();
        poseStack.translate(0.5f, 0f, 0.5f);
        poseStack.rotateDegrees(Axis.YP, -state.yRot);
        poseStack.translate(-0.5f, 0f, -0.5f);
        // When solidFx is on, only the embers are drawn and the halos are dropped.
        if (!FxDraw.solidFx())
            collector.submitCustomGeometry(poseStack, HALO.get(), (pose, buf) -> {
                for (int i = 0; i + 2 < eyes.length; i += 3)
                    face(pose, buf, (eyes[i]-1.9f*s)/16f, (eyes[i+1]-1.6f*s)/16f,
                                    (eyes[i]+1.9f*s)/16f, (eyes[i+1]+1.6f*s)/16f, (eyes[i+2]-0.05f)/16f, halo);
            });
        collector.submitCustomGeometry(poseStack, EMBER.get(), (pose, buf) -> {
            for (int i = 0; i + 2 < eyes.length; i += 3)
                face(pose, buf, (eyes[i]-0.95f*s)/16f, (eyes[i+1]-0.8f*s)/16f,
                                (eyes[i]+0.95f*s)/16f, (eyes[i+1]+0.8f*s)/16f, (eyes[i+2]-0.06f)/16f, eye);
        });
        poseStack.popPose();
    }

    /**
     * Single-sided, facing −z, with u mirrored: x1 takes u = 0 and x0 takes u = 1.
     */
    private static void face(PoseStack.Pose pose, VertexConsumer buffer,
                                    float x0, float y0, float x1, float y1, float z, int lum) {
        vertex(pose, buffer, x1, y0, z, 0f, 1f, lum); vertex(pose, buffer, x0, y0, z, 1f, 1f, lum);
        vertex(pose, buffer, x0, y1, z, 1f, 0f, lum); vertex(pose, buffer, x1, y1, z, 0f, 0f, lum);
    }

    /**
     * Emits the four corners and then the same four in reverse winding, so the pupil is drawn from
     * both sides. face() below emits only the first winding.
     */
    private static void quad(PoseStack.Pose pose, VertexConsumer buffer,
                                    float x0, float y0, float x1, float y1, float z, int lum) {
        vertex(pose, buffer, x1, y0, z, 0f, 1f, lum); vertex(pose, buffer, x0, y0, z, 1f, 1f, lum);
        vertex(pose, buffer, x0, y1, z, 1f, 0f, lum); vertex(pose, buffer, x1, y1, z, 0f, 0f, lum);
        vertex(pose, buffer, x1, y1, z, 0f, 0f, lum); vertex(pose, buffer, x0, y1, z, 1f, 0f, lum);
        vertex(pose, buffer, x0, y0, z, 1f, 1f, lum); vertex(pose, buffer, x1, y0, z, 0f, 1f, lum);
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer buffer, float x, float y, float z,
                                      float u, float v, int lum) {
        // 15728880 is 0xf000f0, the same full-bright light used for the glow heads.
        buffer.addVertex(pose, x, y, z).setColor(lum).setUv(u, v)
            .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880).setNormal(pose, 0f, 0f, -1f);
    }
}
