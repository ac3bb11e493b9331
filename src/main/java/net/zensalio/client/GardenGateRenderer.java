/*
 * Draws the garden gate entity as a baked model whose parts are re-posed every frame from the
 * entity's state code and the time spent in that state. extractRenderState copies those values and
 * a tick clock into State, the Model's setupAnim turns them into part offsets and rotations, and
 * submit sets up the model-space transform and hands the model to the collector. Only state 1
 * plays the timed unlock sequence: key slides in and turns, shackle springs, chain and padlock
 * drop. States 2 to 6 show the key already turned; states 0 and 1 show the chain.
 */
package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.zensalio.ZensaLio;
import net.zensalio.entity.GardenGate;

public class GardenGateRenderer extends EntityRenderer<GardenGate, GardenGateRenderer.State> {
    private static final Identifier TEXTURE = ZensaLio.id("textures/entity/garden_gate.png");

    /**
     * gate is the entity's state code, t the partial-tick time within that state, and time the
     * entity age in ticks, which drives only the idle padlock sway.
     */
    public static class State extends EntityRenderState {
        public int gate;
        public float t, time;
    }

    static final class Model extends EntityModel<State> {
        /**
         * Looked up by child name through rig and gate, so these names must match the baked layer.
         */
        private final ModelPart leaf, key, chain, padlock, shackle;
        Model(ModelPart root) {
            super(root, RenderTypes::entityCutout);
            final ModelPart rig = root.getChild("rig");
            final ModelPart gate = rig.getChild("gate");
            leaf = gate.getChild("leaf");
            key = leaf.getChild("lock").getChild("key");
            chain = leaf.getChild("chain");
            padlock = chain.getChild("padlock");
            shackle = padlock.getChild("shackle");
        }

        @Override
        public void setupAnim(final State s) {
            super.setupAnim(s);   // resets the parts to their baked pose

            final int st = s.gate;
            final float t = s.t;

            // Leaf swing.
            final float open = GardenGate.openAmount(st, t);
            // open is scaled to a 104 degree swing, so open 0.5 gives about -0.908 rad.
            leaf.yRot = -open * 104f * Mth.DEG_TO_RAD;

            // Key: slides into the lock over 0-14t, then turns a quarter over 16-28t.
            final boolean keyShown = st == 1 || st == 2 || st == 3
                || st == 5 || st == 4 || st == 6;
            key.visible = keyShown;
            if (st == 1) {
                // At t = 7, in = smooth(0.5) = 0.5, so the key sits 4.5 units out; the turn starts
                // at t = 16 and ends at t = 28.
                final float in = smooth(t / 14f);
                final float turn = smooth((t - 14f - 2f) / 12f);
                final float stick = turn < 0.5f ? turn : 0.5f + Math.max(0f, turn - 0.5f) * 1f;
                key.z += (1f - in) * 9f;
                // A full turn gives PI/2; a small 0.06 rad wobble plays while turn is between 0.45
                // and 0.6.
                key.zRot = stick * Mth.PI * 0.5f + (turn > 0.45f && turn < 0.6f ? 0.06f * Mth.sin(t * 3f) : 0f);
            } else if (keyShown) {                          // turned, at rest
                // Same quarter turn that state 1 reaches at its end, so the key doesn't jump when
                // the state changes.
                key.zRot = 1.5707964f;
            }

            // Chain: the shackle springs open (28-34t), then the chain and padlock drop.
            final boolean chained = st == 0 || st == 1;
            chain.visible = chained;
            if (st == 1) {
                final float spring = smooth((t - 28f) / 6f);
                shackle.y -= spring * 2.2f;
                shackle.yRot = spring * 0.9f;
                // At t = 39, drop = 0.5 and d = 0.5, so the chain has fallen 0.25 * 18 = 4.5
                // units; it falls with d squared until t = 44.
                final float drop = (t - 34f) / 10f;
                if (drop > 0f) {
                    final float d = Math.min(1f, drop);
                    chain.y += d * d * 18f;
                    chain.xRot = d * 0.9f;
                    chain.zRot = d * 0.4f;
                    padlock.y += d * d * 4f;
                    padlock.xRot = d * 1.4f;
                    if (drop > 1f) {                                    // damped sway after landing
                        // k falls from 1 at drop 1 (t = 44) to 0 at drop 2.5 (t = 59), fading the
                        // sway.
                        final float k = Math.max(0f, 1f - (drop - 1f) / 1.5f);
                        chain.zRot += 0.08f * k * Mth.sin(t * 2.2f);
                    }
                    // Hidden from drop 2.6, that is t = 60.
                    chain.visible = drop < 2.6f;
                }
            } else {                                                    // idle padlock sway
                // Driven by time rather than t, so the sway runs continuously; the padlock is a
                // child of chain, so it shows only while the chain does.
                padlock.zRot = 0.06f * Mth.sin(s.time * 0.05f);
            }
        }

        private static float smooth(final float x) {
            final float c = Mth.clamp(x, 0f, 1f);
            return c * c * (3f - 2f * c);
        }
    }

    private final Model model;

    public GardenGateRenderer(final EntityRendererProvider.Context context) {
        super(context);
        model = new Model(context.bakeLayer(Act2Renderers.GARDEN_GATE));
        shadowRadius = 0f;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(final GardenGate entity, final State state, final float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.gate = entity.state();
        state.t = entity.stateTime(partialTick);
        state.time = entity.tickCount + partialTick;
    }

    @Override
    protected AABB getBoundingBoxForCulling(final GardenGate entity, final float partialTick) {
        // Inflated because the model extends past the entity's hitbox.
        return super.getBoundingBoxForCulling(entity, partialTick).inflate(3.5, 1.0, 3.5);
    }

    @Override
    public void submit(final State s, final PoseStack ps, final SubmitNodeCollector collector,
                       final CameraRenderState camera) {
        super.submit(s, ps, collector, camera);

        ps.pushPose();
        // Entity models are built y-down; rotating, flipping x and y, then shifting down 1.501
        // puts the model's base at the entity's feet.
        ps.rotateDegrees(Axis.YP, 180f);
        ps.scale(-1f, -1f, 1f);
        ps.translate(0f, -1.501f, 0f);

        final RenderType type = model.renderType(TEXTURE);
        collector.submitModel(model, s, ps, type, s.lightCoords,
            OverlayTexture.NO_OVERLAY, s.outlineColor);

        // Must pair with pushPose so the flip doesn't leak into later submits.
        ps.popPose();
    }
}
