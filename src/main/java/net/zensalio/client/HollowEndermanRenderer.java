package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.renderer.entity.EndermanRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.monster.Enderman;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.zensalio.client.model.Animators;
import net.zensalio.client.model.CreatureMeshes;
import net.zensalio.client.model.RigModel;

/**
 * Hollow Enderman renderer: the creepy rig with a glow layer, a brood layer and
 * the carried block drawn in its hand via {@link HeldBlockLayer}.
 */
public class HollowEndermanRenderer extends CreepyHumanoidRenderer<Enderman> {

    /** Per-enderman client animation state. */
    private static final class Track {
        float rage, stare;              // smoothed blends
        double x, y, z;
        boolean seen;                   // position known for teleport detection
        /**
         * Starting 100 ticks in the past keeps a new track out of the 12-tick post-teleport jitter
         * spike, and its carryChange starts at the 100 cap.
         */
        float teleported = -100;        // client tick of last blink-in
        boolean carried;                // carried-block state LAST frame (edges)
        boolean placed;                 // last carry change was a place
        float carryChanged = -100;      // client tick of last carry change
    }

    private final BlockModelResolver blocks;
    /**
     * Reused for the jitter in getRenderOffset, which draws two Gaussian samples per call.
     */
    private final RandomSource random = RandomSource.create();
    /** Keyed by entity id. */
    private final Map<Integer, Track> tracks = new HashMap<>();

    public HollowEndermanRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, ClientSetup.ENDER, CreatureMeshes.ENDERMAN_BONES, new Animators.Ender(),
                "hollow_enderman", null, RigModel.Style.ENDER, 0.96f, 0.5f);
        this.blocks = ctx.getBlockModelResolver();
        addLayer(new CreatureGlowLayer(this, "hollow_enderman_glow"));
        addLayer(new HeldBlockLayer(this));
        addLayer(new BroodLayer(this, ctx, "hollow_enderman", true));
    }

    @Override
    public void extractRenderState(Enderman entity, CreepyRenderState state, float a) {
        super.extractRenderState(entity, state, a);
        BroodLayer.extract(entity, state);
        // Teleport blink: a jump of more than two blocks since the last frame counts as a teleport.
        if (tracks.size() > 256) tracks.clear();   // visual state only; bounds unloaded-enderman leaks
        Track tr = tracks.computeIfAbsent(entity.getId(), k -> new Track());
        float now = entity.tickCount + a;
        double dx = entity.getX() - tr.x, dy = entity.getY() - tr.y, dz = entity.getZ() - tr.z;
        // Compares squared distance against 2 * 2, so no square root is needed.
        if (tr.seen && dx * dx + dy * dy + dz * dz > 4.0) tr.teleported = now;
        // pick-up / place edges
        boolean carriesNow = entity.getCarriedBlock() != null;
        // On a track's first frame the seen guard only records the carry state, so a newly tracked
        // enderman that already holds a block shows no pick-up.
        if (tr.seen && carriesNow != tr.carried) {
            tr.carryChanged = now;
            tr.placed = !carriesNow;
        }
        tr.carried = carriesNow;
        tr.x = entity.getX(); tr.y = entity.getY(); tr.z = entity.getZ(); tr.seen = true;
        // the creepy tone, eased so the shift is a flash rather than a pop
        tr.rage += ((entity.isCreepy() ? 1f : 0f) - tr.rage) * 0.15f;
        tr.stare += ((entity.hasBeenStaredAt() ? 1f : 0f) - tr.stare) * 0.08f;
        state.walkPos = state.walkAnimationPos;
        state.walkSpeed = state.walkAnimationSpeed;
        float attack = entity.getSwingAnimation(a);
        state.attack = attack > 0 ? attack : 0;
        state.swingLength = 6f;
        state.aggro = tr.rage;
        state.watched = tr.stare;
        // Ticks since the last blink-in, never negative; getRenderOffset only spikes while this is
        // under 12.
        state.special = Math.max(0f, now - tr.teleported);
        state.action = 0;
        state.alt = false;
        state.emerge = 1f;      // it materializes in front of you, ready
        state.dying = 0f;
        state.rise = 0f;
        state.bedMode = 0;
        state.reel = 0f;        // nothing gets hooked
        state.reelHeave = 0f;
        state.bleedFlow = 0f;  // no visible wounds
        state.bleedWet = 0f;
        state.bleedLevel = 0;
        state.beamFrom = null;     // no beam
        state.beamTo = null;
        state.hanging = false;

        BlockState carried = entity.getCarriedBlock();
        state.carrying = carried != null;
        // ticks since the last pick-up or placement, capped at 100
        state.carryChange = Math.min(100f, now - tr.carryChanged);
        state.carryPlaced = tr.placed;
        if (carried != null) {
            // Re-resolved every frame, so a change of carried block shows at once.
            blocks.update(state.carriedBlock, carried, EndermanRenderer.BLOCK_DISPLAY_CONTEXT);
        } else {
            // Without the clear, the last resolved block would stay in the state and
            // HeldBlockLayer would keep drawing it after a placement.
            state.carriedBlock.clear();
        }
    }

    /** Horizontal jitter that grows with the creepy blend and spikes briefly after a teleport. */
    @Override
    public Vec3 getRenderOffset(CreepyRenderState state) {
        Vec3 base = super.getRenderOffset(state);
        double amp = 0.02 * state.aggro;
        // The spike fades linearly over 12 ticks: at 0 it adds 0.12, at 6 it adds 0.06. With a
        // full creepy blend the total at 6 is 0.08.
        if (state.special < 12f) amp += 0.12 * (1f - state.special / 12f);
        // Skips the random draws when there is no creepy blend and no recent teleport.
        if (amp <= 0) return base;
        return base.add(random.nextGaussian() * amp, 0, random.nextGaussian() * amp);
    }

    /** Draws the carried block at the right hand while the animation holds it there. */
    private static final class HeldBlockLayer extends RenderLayer<CreepyRenderState, RigModel> {
        HeldBlockLayer(RenderLayerParent<CreepyRenderState, RigModel> parent) { super(parent); }

        @Override
        public void submit(PoseStack pose, SubmitNodeCollector collector, int light,
                           CreepyRenderState state, float yRot, float xRot) {
            // The block is drawn only while the animator reports it in the hand, even when the
            // enderman is carrying one.
            if (state.carriedBlock.isEmpty() || state.isInvisible
                    || !Animators.Ender.blockInHand(state)) return;
            float s = 0.45f;
            pose.pushPose();
            getParentModel().translateTo("hand_r", pose);
            // Moves down the arm from the hand pivot before scaling, so this offset is in unscaled
            // model units.
            pose.translate(0, 0.45f, 0);
            // Negative X and Y turn the block over to match the flipped model space, and 0.45
            // makes the block 0.45 of its size.
            pose.scale(-s, -s, s);
            // Centres the unit block on the hand point, which is why it comes after the scale.
            pose.translate(-0.5f, -0.5f, -0.5f);
            state.carriedBlock.submit(pose, collector, light, OverlayTexture.NO_OVERLAY, state.outlineColor);
            pose.popPose();
        }
    }
}
