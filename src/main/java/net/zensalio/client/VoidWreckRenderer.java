/*
 * draws the wreck entity as a ring of floating blocks around the void altar plus a mast lamp.
 * extractRenderState fills a State each frame: from a fixed hash of each piece's index it works
 * out that piece's orbit, height, spin and block model, and it checks the lamp block and its blink
 * phase. submit then reads only that State. Every array in State shares one index with PIECES, and
 * all positions are stored relative to the wreck, which follows the player.
 */
package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EndermanRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.entity.VoidWreck;
import net.zensalio.event.VoidEvents;
import net.zensalio.worldgen.PlanCanvas;
import net.zensalio.worldgen.VoidDrift;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * draws loose blocks slowly drifting and tumbling in a ring around the void altar, plus a
 * blinking red lamp on the mast when its aviation light block is present.
 */
public class VoidWreckRenderer extends EntityRenderer<VoidWreck, VoidWreckRenderer.State> {

    // block state string and scale of each floating piece
    private static final Object[][] PIECES = {
            {"spruce_stairs[facing=north]", 1.0f}, {"bookshelf", 1.0f},
            {"oak_door[half=lower]", 1.0f}, {"barrel", 1.0f},
            {"coarse_dirt", 2.6f}, {"stone", 2.2f},
            {"sh:gravestone[facing=north]", 1.4f}, {"crafting_table", 1.0f},
            {"lantern[hanging=false]", 1.0f}, {"sh:rotten_planks", 1.6f},
            {"pale_oak_log", 1.8f}, {"anvil", 1.0f},
            {"dark_oak_fence", 1.0f}, {"sh:grave_cross[facing=north]", 1.4f},
            {"cobblestone", 1.8f}, {"pale_moss_block", 2.4f},
            {"spruce_trapdoor[half=bottom]", 1.4f}, {"sh:hollow_stone_bricks", 1.8f},
            {"oak_stairs[facing=east]", 1.0f}, {"rooted_dirt", 3.0f},
            {"jukebox", 1.0f}, {"chiseled_bookshelf", 1.0f},
            {"lantern[hanging=false]", 1.0f}, {"deepslate", 2.8f}
    };

    // ring radius range around the altar
    private static final float NEAR = 58.0f;
    /**
     * the radius is NEAR + (FAR - NEAR) * h2, so h2 = 0.5 puts a piece 95 blocks from the altar.
     */
    private static final float FAR = 132.0f;

    /**
     * turns each parsed block state into a model render state that submit can draw.
     */
    private final BlockModelResolver resolver;

    public static class State extends EntityRenderState {
        /**
         * these arrays are indexed in step with PIECES; a slot whose shown flag is false may still
         * hold data from an earlier frame.
         */
        public final BlockModelRenderState[] blocks = new BlockModelRenderState[PIECES.length];
        public final Vec3[] at = new Vec3[PIECES.length];         // relative to the wreck entity
        public final Quaternionf[] turn = new Quaternionf[PIECES.length];
        public final float[] size = new float[PIECES.length];
        public final boolean[] shown = new boolean[PIECES.length];
        // the lamp: position relative to the wreck entity + how brightly it burns
        public Vec3 lamp;
        public float lampOn;
        public float time;

        /**
         * preallocates the model states and quaternions so that extractRenderState can reuse them
         * every frame; the at entries stay null until a piece is first in range.
         */
        public State() {
            for (int i = 0; i < PIECES.length; i++) {
                blocks[i] = new BlockModelRenderState();
                turn[i] = new Quaternionf();
            }
        }
    }

    public VoidWreckRenderer(EntityRendererProvider.Context context) {
        super(context);
        resolver = context.getBlockModelResolver();
        // no ground shadow under the entity.
        shadowRadius = 0.0f;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public boolean shouldRender(VoidWreck entity, Frustum culler, double camX, double camY, double camZ, float partialTicks) {
        // the pieces lie up to FAR blocks from the altar, far outside the entity's own box, so
        // frustum checks on the entity would hide pieces that are in view.
        return true;
    }

    @Override
    protected boolean affectedByCulling(VoidWreck entity) {
        return false;
    }

    // deterministic 0..1 hash - the same piece has the same path every run
    private static float hash(float n) {
        // the fractional part of a scaled sine, giving a value in [0, 1) that is the same for the
        // same input on every run.
        double x = Math.sin(n * 12.9898d) * 43758.5453d;
        return (float) (x - Math.floor(x));
    }

    @Override
    public void extractRenderState(VoidWreck entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        Minecraft mc = Minecraft.getInstance();
        // game ticks plus the partial tick; this is 0 when no level is loaded.
        float t = (mc.level == null ? 0L : mc.level.getGameTime()) + partialTick;
        state.time = t;
        // submit translates by offsets from this interpolated position, so every piece and the
        // lamp are stored relative to it.
        Vec3 me = entity.getPosition(partialTick);
        BlockPos altar = VoidEvents.ALTAR;
        for (int i = 0; i < PIECES.length; i++) {
            float h1 = hash(i * 3.17f + 1.0f);
            float h2 = hash(i * 5.71f + 2.0f);
            float h3 = hash(i * 7.13f + 3.0f);
            // each piece orbits the altar at its own rate, in either direction
            double a = h1 * Math.PI * 2.0d + t * (0.00035d + 0.00025d * h2) * (h3 > 0.5f ? 1.0d : -1.0d);
            double r = NEAR + (FAR - NEAR) * h2;
            // the base height runs from 34 below the altar to 40 above it, with a bob of up to 3
            // blocks.
            double y = altar.getY() - 34.0d + 74.0d * h3 + 3.0d * Mth.sin(t * 0.004f + i);
            Vec3 at = new Vec3(altar.getX() + Math.cos(a) * r, y, altar.getZ() + Math.sin(a) * r);
            double d = at.distanceTo(me);
            // only pieces within 96 blocks of the wreck are updated and drawn; the rest are
            // skipped until they come back in range.
            state.shown[i] = d < 96.0d;
            if (state.shown[i]) {
                state.at[i] = at.subtract(me);
                Vector3f axis = new Vector3f(h1 - 0.5f, 0.6f + h2, h3 - 0.5f).normalize();
                // adding i offsets each piece's starting angle; the axis always points partly
                // upward, because its y part is at least 0.6 before normalising.
                state.turn[i].identity().rotateAxis(t * (0.002f + 0.004f * h3) + i, axis.x, axis.y, axis.z);
                state.size[i] = (Float) PIECES[i][1];
                // the block string is parsed again every frame for each shown piece.
                BlockState bs = PlanCanvas.parse((String) PIECES[i][0]);
                resolver.update(state.blocks[i], bs, EndermanRenderer.BLOCK_DISPLAY_CONTEXT);
            }
        }

        // the mast lamp: in a 32-tick cycle it fades in over 1.5 ticks, burns until tick 8
        // with a 2-tick fade out, then stays dark for the rest of the cycle
        state.lampOn = 0.0f;
        state.lamp = null;
        BlockPos lamp = altar.offset(VoidDrift.MAST_LAMP[0], VoidDrift.MAST_LAMP[1], VoidDrift.MAST_LAMP[2]);
        if (mc.level != null && mc.level.isLoaded(lamp)
                && mc.level.getBlockState(lamp).is(ModRegistry.AVIATION_LIGHT.get())) {
            float cycle = 32.0f, lit = 8.0f;
            // wraps the phase into [0, 32) even for a negative t; for example t = 7 gives 1 * (8 -
            // 7) / 2 = 0.5, and t = 0.75 gives 0.5 * 1 = 0.5.
            float ph = (t % cycle + cycle) % cycle;
            if (ph < lit) {
                state.lampOn = Mth.clamp(ph / 1.5f, 0f, 1f) * Mth.clamp((lit - ph) / 2.0f, 0f, 1f);
            }
            // the block centre raised by 0.15, stored relative to the wreck like the pieces.
            state.lamp = Vec3.atCenterOf(lamp).add(0.0d, 0.15d, 0.0d).subtract(me);
        }
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // nothing is drawn in the shader shadow pass
        if (ShaderCompat.shadowPass()) return;

        int light = LightCoordsUtil.pack(3, 0); // fixed dim light
        for (int i = 0; i < PIECES.length; i++) {
            // the null check covers slots that have never been in range.
            if (!state.shown[i] || state.at[i] == null) continue;
            poseStack.pushPose();
            poseStack.translate(state.at[i].x, state.at[i].y, state.at[i].z);
            poseStack.rotate(state.turn[i]);
            float s = state.size[i];
            poseStack.scale(s, s, s);
            // after scaling, this centres the unit block model on the pivot, so each piece tumbles
            // about its own middle and not around a corner.
            poseStack.translate(-0.5f, -0.5f, -0.5f);
            state.blocks[i].submit(poseStack, collector, light, OverlayTexture.NO_OVERLAY, 0);
            poseStack.popPose();
        }

        // skips the lamp for the 24 dark ticks of each cycle and for the faintest edges of its
        // fades.
        if (state.lamp != null && state.lampOn > 0.01f) {
            Vec3 c = state.lamp;
            float k = state.lampOn;
            if (FxDraw.solidFx()) {
                // solid_fx: a single solid glowing ball
                FxDraw.solidBall(collector, poseStack, c, 0.32f + 0.12f * k,
                        state.time * 0.02f, FxDraw.light(1.00f, 0.12f, 0.08f, 0.60f + 0.40f * k));
            } else {
                Quaternionf cam = camera.orientation;
                Vector3f right = FxDraw.right(cam);
                Vector3f up = FxDraw.up(cam);

                // a wide red glow under a smaller rotating flare
                collector.order(3).submitCustomGeometry(poseStack, FxDraw.GLOW.get(), (pose, buf) ->
                        FxDraw.billboard(pose, buf, c, right, up, 3.4f + 0.6f * k, 0.0f,
                                FxDraw.light(1.00f, 0.10f, 0.06f, 0.85f * k)));
                // the flare spins with time while the glow beneath it does not.
                collector.order(3).submitCustomGeometry(poseStack, FxDraw.FLARE.get(), (pose, buf) ->
                        FxDraw.billboard(pose, buf, c, right, up, 1.2f + 0.3f * k, state.time * 0.01f,
                                FxDraw.light(1.00f, 0.35f, 0.30f, k)));
            }
        }
    }
}
