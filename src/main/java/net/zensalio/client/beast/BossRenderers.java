/*
 * Draws the Wither and the Ender Dragon with the mod's own meshes. The wither renderer fills the
 * shared beast render state from the entity. Its invulnerability countdown picks the texture and
 * eye tint and shrinks the body. Head angles are stored relative to the body, and a powered flag
 * turns on an energy-swirl armor layer. The dragon renderer uses a vanilla dragon renderer only to
 * fill the vanilla render state. It then submits its own model, which adds wing-tip trailing,
 * webbing spread and jaw breathing over the vanilla pose, along with glowing eyes, a dissolving
 * death, death rays and crystal beams.
 */
package net.zensalio.client.beast;

import net.minecraft.client.model.monster.dragon.EnderDragonModel;
import net.minecraft.client.renderer.entity.EnderDragonRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EnderDragonRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.zensalio.client.model.BeastMeshes;
import net.zensalio.client.model.Bosses;
import net.zensalio.client.model.RigModel;

/** Wither and Ender Dragon. */
public final class BossRenderers {
    private BossRenderers() {
    }

    public static class WitherRenderer extends HollowBeastRenderer<WitherBoss> {
        public WitherRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, BeastRegistry.WITHER, BeastMeshes.WITHER_BONES, new Bosses.Wither(),
                    "hollow_wither", 2f, 1f, 0.7f);
            // The armor layer gets its own RigModel, baked from the armor layer definition but
            // built with the same bone list and a fresh Bosses.Wither rig, as the body is.
            this.addLayer(new WitherShell(this, new RigModel(ctx.bakeLayer(BeastRegistry.WITHER_ARMOR),
                    BeastMeshes.WITHER_BONES, new Bosses.Wither())));
        }

        @Override protected void extractBeast(WitherBoss e, BeastRenderState s, float pt) {
            // The invulnerable phase counts down on the entity
            int inv = e.getInvulnerableTicks();
            // The tick count is interpolated by the partial tick so the countdown moves smoothly
            // between ticks, and it is 0 once the phase is over.
            float charge = inv > 0 ? inv - pt : 0;
            int fire = Mth.floor(charge);
            // The texture stays pale for the first part of the countdown and then alternates in
            // 5-tick steps for the last 80 ticks. For example, fire 60 gives 60/5 = 12 and 12 % 2
            // = 0, so it is pale, while fire 55 gives 11 and 11 % 2 = 1, so it is not.
            boolean pale = fire > 0 && (fire > 80 || fire / 5 % 2 != 1);
            s.texture = texture(pale ? "invulnerable" : "wither");
            // scale reads this value back from the state to shrink the body, so it must be set
            // here, during extraction.
            s.special = charge;
            // Progress of the invulnerable phase, 1 at its start and 0 when it ends
            float grow = charge / 220.0F;
            s.pose = grow;

            float[] hy = e.getHeadYRots(), hx = e.getHeadXRots();
            // The entity's head yaws are absolute, so the body yaw is subtracted and the result is
            // wrapped into -180 to 180 degrees. Pitches are copied unchanged. Slots 0 and 1 are
            // one head and slots 2 and 3 the other.
            s.heads[0] = Mth.wrapDegrees(hy[0] - s.bodyRot);
            s.heads[1] = hx[0];
            s.heads[2] = Mth.wrapDegrees(hy[1] - s.bodyRot);
            s.heads[3] = hx[1];

            // Bit value 1 is what WitherShell.isPowered checks through has(1) to decide whether to
            // draw the armor swirl.
            s.flags = e.isPowered() ? 1 : 0;
            // The eyes stay lit regardless of the time of day
            s.glowBoost = 0.85f;
            // EyeshineLayer multiplies its grey glow by this tint, so the eyes look bluer while
            // the texture is pale. The glowBoost of 0.85 acts as a floor through its max with the
            // night-based glow.
            s.eyeTint = pale ? 0xFFB0D8FF : 0xFFF0F4FF;
        }

        @Override protected int getBlockLightLevel(WitherBoss e, BlockPos pos) {
            // Full block light, so the body is never darkened by its surroundings.
            return 15;
        }

        // The body is smaller while invulnerable and grows back as the phase runs out
        @Override protected void scale(net.zensalio.client.CreepyRenderState state, com.mojang.blaze3d.vertex.PoseStack poseStack) {
            super.scale(state, poseStack);
            float charge = ((BeastRenderState) state).special;
            if (charge > 0) {
                // At the start of the phase (charge 220) the factor is 1 - 0.25 = 0.75, at charge
                // 110 it is 0.875, and it reaches 1 as the charge runs out. With no charge the
                // extra scale is skipped entirely.
                float factor = 1f - charge / 220f * 0.25f;
                poseStack.scale(factor, factor, factor);
            }
        }
    }

    /** The energy armor shown while powered */
    static class WitherShell extends net.minecraft.client.renderer.entity.layers.EnergySwirlLayer<net.zensalio.client.CreepyRenderState, RigModel> {
        private static final net.minecraft.resources.Identifier TEXTURE = net.zensalio.ZensaLio.id("textures/entity/beast/hollow_wither_armor.png");
        private final RigModel model;

        WitherShell(net.minecraft.client.renderer.entity.RenderLayerParent<net.zensalio.client.CreepyRenderState, RigModel> parent, RigModel model) {
            super(parent);
            this.model = model;
        }

        @Override protected boolean isPowered(net.zensalio.client.CreepyRenderState state) {
            // Powered only when the state is a BeastRenderState whose flags were set by
            // WitherRenderer.extractBeast.
            return state instanceof BeastRenderState bs && bs.has(1);
        }

        /**
         * The cosine keeps the horizontal texture scroll between -3 and 3, so the swirl sways
         * rather than sliding in one direction.
         */
        protected float xOffset(float time) {
            // Slow back-and-forth drift of the texture
            return net.minecraft.util.Mth.cos(time * 0.02f) * 3f;
        }

        protected net.minecraft.resources.Identifier getTextureLocation() {
            return TEXTURE;
        }

        /**
         * The swirl is drawn with the separate armor rig given to the constructor, not with the
         * parent body model.
         */
        @Override protected RigModel model() {
            return this.model;
        }
    }

    /**
     * Our mesh has real wing and jaw pieces, so we drive them from the
     * same phase the vanilla flap time uses, layered over its pose.
     */
    public static class HollowDragonModel extends EnderDragonModel {
        private final net.minecraft.client.model.geom.ModelPart bodyPart;
        private final net.minecraft.client.model.geom.ModelPart jawPart;
        /** [left root, left tip, right root, right tip], rotZ is the flap */
        private final net.minecraft.client.model.geom.ModelPart[] wings =
                new net.minecraft.client.model.geom.ModelPart[4];
        /** The webbing slats by wing, their yaw fans them out */
        private final net.minecraft.client.model.geom.ModelPart[][] fingers =
                new net.minecraft.client.model.geom.ModelPart[4][];
        /**
         * Rest yaws are captured once, so setupAnim can set each slat to rest plus offset instead
         * of adding to its current yaw every frame.
         */
        private final float[][] fingerRest = new float[4][];

        public HollowDragonModel(net.minecraft.client.model.geom.ModelPart root) {
            super(root);
            this.bodyPart = root.getChild("body");
            this.jawPart = root.getChild("head").getChild("jaw");
            String[] names = {"left", "right"};
            for (int s = 0; s < 2; s++) {
                net.minecraft.client.model.geom.ModelPart wing =
                        bodyPart.getChild(names[s] + "_wing");
                net.minecraft.client.model.geom.ModelPart tip =
                        wing.getChild(names[s] + "_wing_tip");
                // Left wing parts go to slots 0 and 1 and right wing parts to slots 2 and 3;
                // fingers and fingerRest use the same slot order.
                wings[s * 2] = wing;
                wings[s * 2 + 1] = tip;
                fingers[s * 2] = fingersOf(wing, names[s] + "_wing_finger_");
                fingers[s * 2 + 1] = fingersOf(tip, names[s] + "_wing_tip_finger_");
            }
            for (int w = 0; w < 4; w++) {
                fingerRest[w] = new float[fingers[w].length];
                for (int i = 0; i < fingers[w].length; i++) {
                    fingerRest[w][i] = fingers[w][i].yRot;
                }
            }
        }

        private static net.minecraft.client.model.geom.ModelPart[] fingersOf(
                net.minecraft.client.model.geom.ModelPart wing, String prefix) {
            var out = new java.util.ArrayList<net.minecraft.client.model.geom.ModelPart>();
            // Collects children named prefix0, prefix1 and so on up to prefix7, and stops at the
            // first missing index. A wing with no fingers yields an empty array, and the loops in
            // setupAnim then skip it.
            for (int i = 0; i < 8 && wing.hasChild(prefix + i); i++) {
                out.add(wing.getChild(prefix + i));
            }
            return out.toArray(new net.minecraft.client.model.geom.ModelPart[0]);
        }

        @Override public void setupAnim(EnderDragonRenderState state) {
            super.setupAnim(state);
            // flapTime is turned into an angle, so one full flap cycle equals one 2π turn of the
            // sine and cosine below.
            float wave = state.flapTime * (float) (Math.PI * 2);

            // Limit how far the body rolls
            bodyPart.zRot = Mth.clamp(bodyPart.zRot, -0.55f, 0.55f);

            // The tips trail the roots the way a real wing bends
            float trail = Mth.sin(wave - 1.3f) * 0.22f;
            // The right tip gets the opposite sign, so both tips bend the same way in mirror
            // image.
            wings[1].zRot += trail;
            wings[3].zRot -= trail;

            // The webbing panels close up and spread out with the flap phase
            float spread = 0.5f + 0.5f * Mth.cos(wave);
            for (int w = 0; w < 4; w++) {
                float dir = w < 2 ? 1f : -1f;
                for (int i = 0; i < fingers[w].length; i++) {
                    // Offsets are centred on the middle slat and spaced 0.07 apart. With 5 slats,
                    // i = 0 gives -0.14 and i = 4 gives +0.14.
                    float off = (i - (fingers[w].length - 1) * 0.5f) * 0.07f;
                    // (spread - 0.5) * 2 equals cos(wave), which runs from -1 to 1. At wave 0 the
                    // outer slats swing to ±0.14 rad from rest, and half a cycle later they cross
                    // the other way. dir mirrors the right wing.
                    fingers[w][i].yRot = fingerRest[w][i] + dir * off * (spread - 0.5f) * 2f;
                }
            }

            // A slow breathing movement of the jaw
            jawPart.xRot += Mth.sin(state.ageInTicks * 0.09f) * 0.04f;
        }
    }

    /**
     * The ender dragon drawn with our own mesh and textures; the render state
     * comes from the vanilla renderer.
     */
    public static class DragonRenderer extends EntityRenderer<EnderDragon, EnderDragonRenderState> {
        private static final net.minecraft.resources.Identifier TEXTURE =
                net.zensalio.ZensaLio.id("textures/entity/beast/hollow_ender_dragon.png");
        private static final net.minecraft.resources.Identifier EXPLODING =
                net.zensalio.ZensaLio.id("textures/entity/beast/hollow_ender_dragon_exploding.png");
        /**
         * The dying body is drawn with the dissolve type, which pairs the normal texture with the
         * exploding one.
         */
        private static final net.minecraft.client.renderer.rendertype.RenderType DYING =
                net.minecraft.client.renderer.rendertype.RenderTypes.entityCutoutDissolve(TEXTURE, EXPLODING);
        private static final net.zensalio.client.Glow EYES =
                net.zensalio.client.Glow.of(net.zensalio.ZensaLio.id("textures/entity/beast/hollow_ender_dragon_glow.png"));
        /**
         * Used to place the three far corners of each death ray 120 degrees apart around its axis.
         */
        private static final float HALF_SQRT_3 = (float) (Math.sqrt(3.0) / 2.0);

        /** Our mesh */
        private final EnderDragonModel model;
        private final EnderDragonRenderer vanilla;

        public DragonRenderer(EntityRendererProvider.Context ctx) {
            super(ctx);
            this.shadowRadius = 0.5F;
            this.model = new HollowDragonModel(ctx.bakeLayer(BeastRegistry.ENDER_DRAGON));
            this.vanilla = new EnderDragonRenderer(ctx); // only for the state extraction
        }

        @Override
        public EnderDragonRenderState createRenderState() {
            return new EnderDragonRenderState();
        }

        @Override
        public void extractRenderState(EnderDragon dragon, EnderDragonRenderState state, float partialTicks) {
            this.vanilla.extractRenderState(dragon, state, partialTicks);
        }

        @Override
        protected boolean affectedByCulling(EnderDragon dragon) {
            // The dragon is never skipped by frustum culling.
            return false;
        }

        @Override
        public void submit(EnderDragonRenderState state, com.mojang.blaze3d.vertex.PoseStack poseStack,
                           net.minecraft.client.renderer.SubmitNodeCollector collector, net.minecraft.client.renderer.state.level.CameraRenderState camera) {
            poseStack.pushPose();
            // Yaw and pitch from the position history
            float yaw = state.getHistoricalPos(7).yRot();
            // The bank is the height change between two older history entries. A rise of 0.5
            // blocks gives 0.5 * 10 = 5 degrees of pitch.
            float bank = (float) (
                    state.getHistoricalPos(5).y() - state.getHistoricalPos(10).y());
            poseStack.rotateDegrees(com.mojang.math.Axis.YP, -yaw);
            poseStack.rotateDegrees(com.mojang.math.Axis.XP, bank * 10.0F);
            poseStack.translate(0.0F, 0.0F, 1.0F);
            // The scale flips X and Y into the orientation the entity model is built in, and the
            // following translate lifts it onto the entity position.
            poseStack.scale(-1.0F, -1.0F, 1.0F);
            poseStack.translate(0.0F, -1.501F, 0.0F);

            // The red hurt overlay
            int overlay = net.minecraft.client.renderer.texture.OverlayTexture.pack(0.0F, state.hasRedOverlay);

            // The end disintegrates the body instead of a plain tint fade
            if (state.deathTime > 0.0F) {
                // The alpha falls from 1 at the start of the death to 0 at deathTime 200, for
                // example 0.5 at 100. The hurt overlay is dropped in this branch.
                int argb = net.minecraft.util.ARGB.white(1.0F - state.deathTime / 200.0F);
                collector.submitModel(this.model, state, poseStack, DYING, state.lightCoords,
                        net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, argb, null, state.outlineColor);
            } else {
                collector.submitModel(this.model, state, poseStack, TEXTURE, state.lightCoords, overlay, state.outlineColor);
            }
            // The eyes are left out of shader shadow passes.
            if (!net.zensalio.client.ShaderCompat.shadowPass()) {
                // Glowing eyes, fading out during the death
                float eyes = state.deathTime > 0.0F ? 1.0F - net.minecraft.util.Mth.clamp(state.deathTime / 160.0F, 0.0F, 1f) : 1f;
                // Drawn in order 1 at full light (15728880), so they are submitted after the body
                // and stay lit. The brightness is 1 before death, 0.5 at deathTime 80, and 0 from
                // 160 on.
                collector.order(1).submitModel(this.model, state, poseStack, EYES.get(), 15728880,
                        net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY,
                        net.minecraft.util.ARGB.colorFromFloat(1f, eyes, eyes, eyes), null, 0);
            }

            if (state.deathTime > 0.0F) {
                // t maps the death animation onto 0 to 1 for the ray geometry.
                float t = state.deathTime / 200.0F;
                poseStack.pushPose();
                poseStack.translate(0.0F, -1.0F, -2.0F);
                rays(poseStack, t, collector);
                poseStack.popPose();
            }
            // The pose is popped before the crystal beams, so they are drawn without the dragon's
            // yaw, pitch and flip.
            poseStack.popPose();
            if (state.beamOffset != null) {
                EnderDragonRenderer.submitCrystalBeams(
                        (float) state.beamOffset.x,
                        (float) state.beamOffset.y,
                        (float) state.beamOffset.z,
                        state.ageInTicks,
                        poseStack,
                        collector,
                        state.lightCoords);
            }

            // The base renderer's submit runs last, after all of the dragon's own geometry.
            super.submit(state, poseStack, collector, camera);
        }

        /** The death rays, growing longer and wider near the end. */
        private static void rays(com.mojang.blaze3d.vertex.PoseStack poseStack, float deathTime, net.minecraft.client.renderer.SubmitNodeCollector collector) {
            collector.submitCustomGeometry(poseStack, net.minecraft.client.renderer.rendertype.RenderTypes.dragonRays(), (pose, buffer) -> {
                // over stays 0 until t reaches 0.8 and then ramps to 1 at t = 1. For example, 0.9
                // gives 0.5. It lengthens and widens the rays and fades the inner colour.
                float over = Math.min(deathTime > 0.8F ? (deathTime - 0.8F) / 0.2F : 0.0F, 1.0F);
                int inner = net.minecraft.util.ARGB.colorFromFloat(1.0F - over, 0.92f, 0.96f, 1.0f);
                // The alpha byte is zero, so the outer ends of the rays are fully transparent.
                int outer = 0xA050FF;
                // The fixed seed gives the same sequence of random values every frame, so the rays
                // keep their directions and only grow in number, size and rotation as t advances.
                net.minecraft.util.RandomSource random = net.minecraft.util.RandomSource.createThreadLocalInstance(432L);
                org.joml.Vector3f start = new org.joml.Vector3f();
                org.joml.Vector3f upperRight = new org.joml.Vector3f();
                org.joml.Vector3f lowerRight = new org.joml.Vector3f();
                org.joml.Vector3f upperLeft = new org.joml.Vector3f();
                org.joml.Quaternionf rotation = new org.joml.Quaternionf();
                // The ray count grows faster than linearly: t = 0.5 gives floor(0.75 / 2 * 60) =
                // 22 rays, and t = 1 gives 60.
                int layers = Mth.floor((deathTime + deathTime * deathTime) / 2.0F * 60.0F);
                for (int i = 0; i < layers; i++) {
                    rotation.rotationXYZ(random.nextFloat() * (float) (Math.PI * 2), random.nextFloat() * (float) (Math.PI * 2), random.nextFloat() * (float) (Math.PI * 2))
                            .rotateXYZ(random.nextFloat() * (float) (Math.PI * 2), random.nextFloat() * (float) (Math.PI * 2), random.nextFloat() * (float) (Math.PI * 2) + deathTime * (float) (Math.PI / 2));
                    // Rotations build up on the same pose, so each ray is turned relative to the
                    // previous one.
                    pose.rotate(rotation);
                    float length = random.nextFloat() * 20.0F + 5.0F + over * 10.0F;
                    float width = random.nextFloat() * 2.0F + 1.0F + over * 2.0F;
                    // Which rays are thinned changes with t. At t = 0.5, (200 + i) % 7 == 0 picks
                    // i = 3, 10, 17 and so on.
                    if (((int) (deathTime * 400) + i) % 7 == 0) {
                        // thin out an occasional ray, shifting over time
                        width *= 0.3f;
                    }
                    // The three corners lie on a circle of radius width at height length, and the
                    // ray is a three-sided fan from start to those corners.
                    upperRight.set(-HALF_SQRT_3 * width, length, -0.5F * width);
                    lowerRight.set(HALF_SQRT_3 * width, length, -0.5F * width);
                    upperLeft.set(0.0F, length, width);
                    // three triangles per ray, bright at the origin and tinted at the outer end
                    buffer.addVertex(pose, start).setColor(inner);
                    buffer.addVertex(pose, upperRight).setColor(outer);
                    buffer.addVertex(pose, lowerRight).setColor(outer);
                    buffer.addVertex(pose, start).setColor(inner);
                    buffer.addVertex(pose, lowerRight).setColor(outer);
                    buffer.addVertex(pose, upperLeft).setColor(outer);
                    buffer.addVertex(pose, start).setColor(inner);
                    buffer.addVertex(pose, upperLeft).setColor(outer);
                    buffer.addVertex(pose, upperRight).setColor(outer);
                }
            });
        }
    }
}
