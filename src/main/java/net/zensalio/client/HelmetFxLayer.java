package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.client.model.AnimatedArmorModel;
import net.zensalio.client.model.Animators;
import net.zensalio.client.model.ArmorMeshes;
import net.zensalio.client.model.TvHelmetModel;
import net.zensalio.item.ButcherRage;
import net.zensalio.item.HollowArmorItem;

import org.joml.Matrix4f;
import org.joml.Vector3f;

// Animated glow layers for the hollow armour pieces worn by a player: per-set
// glow meshes and tip gems, butcher rage eyes, stitchskin eyes, antlerbone
// embers, the saint's crown aura and the fly swarm effect.
public class HelmetFxLayer extends RenderLayer<AvatarRenderState, PlayerModel> {

    private static final Identifier AURA = ZensaLio.id("textures/entity/armor_fx/saints_aura.png");

    private static final Glow AURA_TYPE = Glow.of(AURA);
    private static final Glow PIXEL = Glow.of(ZensaLio.id("textures/entity/fx/pixel.png"));

    private static Identifier fx(String name) {
        return ZensaLio.id("textures/entity/armor_fx/" + name + ".png");
    }

    // stitchskin eyes (helmet)
    private static final RenderType EYE_WHITE = RenderTypes.entityTranslucent(fx("eye_white"));
    private static final RenderType EYE_IRIS = RenderTypes.entityTranslucent(fx("eye_iris"));
    private static final RenderType EYE_LID = RenderTypes.entityTranslucent(fx("eye_lid"));
    private static final RenderType EYE_GLINT = RenderTypes.entityTranslucentEmissive(fx("eye_glint"));

    // antlerbone helmet ember textures
    private static final Glow ANTLER_EYE = Glow.of(fx("antler_eye"));
    private static final Glow ANTLER_HALO = Glow.of(fx("antler_halo"));

    // antenna tip parts that get a gem billboard
    private static final String[] TIPS = {"ant_r_tip", "ant_l_tip", "bant_r_tip", "bant_l_tip"};
    private static final EquipmentSlot[] SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    private static final float ORB_X = 0f, ORB_Y = -14.6f, ORB_Z = 2.4f;

    private final Map<String, Glow> glowTypes = new HashMap<>();

    public HelmetFxLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent, EntityModelSet models) {
        super(parent);
    }

    private RenderType glowType(String key) {
        return glowTypes.computeIfAbsent(key, k -> Glow.of(fx(ArmorMeshes.glowTexture(k)))).get();
    }

    // worn stack for a slot
    private static ItemStack worn(AvatarRenderState state, EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> state.headEquipment;
            case CHEST -> state.chestEquipment;
            case LEGS -> state.legsEquipment;
            default -> state.feetEquipment;
        };
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords,
                       AvatarRenderState state, float yRot, float xRot) {
        // This runs before the invisibility and shadow-pass early return. The flies and overlay
        // carry their own checks for those cases.
        flowerFlies(poseStack, collector, lightCoords, state);

        // nothing else to draw when invisible or in the shader shadow pass
        if (state.isInvisible || ShaderCompat.shadowPass()) return;

        float t = state.ageInTicks;
        // fraction of the current tick
        float partial = t - Mth.floor(t);
        for (EquipmentSlot slot : SLOTS) {
            ItemStack stack = worn(state, slot);
            String key = ArmorModels.keyOf(stack, slot);
            if (key == null) continue;

            AnimatedArmorModel glowModel = ArmorModels.model(key, "glow");
            if (glowModel != null) {
                int color;
                if (key.startsWith("butchers")) {
                    float heat = rage(state, slot);
                    // This continue also skips the tip pass below for this slot, so a dormant
                    // butcher piece draws nothing here.
                    if (heat <= 0.01f) continue; // dormant until struck in anger
                    // At heat 1 this swings between about 0.72 and 1.0. It scales down linearly
                    // with heat.
                    float b = heat * (0.86f + 0.1f * Mth.sin(t * 0.9f) + 0.04f * Mth.sin(t * 2.7f));
                    // 15728880 is 0xF000F0, full block and sky light, so the glow ignores world
                    // lighting.
                    collector.order(1).submitModel(glowModel, state, poseStack, glowType(key), 15728880,
                            OverlayTexture.NO_OVERLAY, ARGB.colorFromFloat(1f, b, b, b), null, 0);
                    submitRage(poseStack, collector, state, glowModel, heat);
                    continue;
                }
                // per-set brightness patterns
                float b;
                if (key.startsWith("saints")) {
                    b = 0.62f + 0.38f * Animators.Saint.beat(t, false);
                } else if (key.startsWith("mothwing")) {
                    // lamplight breathing with the slow wing beat
                    b = 0.5f + 0.22f * (0.5f + 0.5f * Mth.sin(t * 0.06f));
                } else if (key.startsWith("braxton")) {
                    // nervous twitch on top of a steady glow
                    b = 0.72f + 0.12f * Mth.sin(t * 0.17f) + 0.04f * Mth.sin(t * 1.3f);
                } else if (key.startsWith("gardeners")) {
                    // pollen breathing, slow and even
                    b = 0.5f + 0.16f * Mth.sin(t * 0.045f);
                } else if (key.startsWith("hazmat")) {
                    // status lamps: dark most of the cycle, decisive blinks
                    float blink = Mth.sin(t * 0.16f);
                    // The fourth power keeps the lamp near its 0.38 floor for most of the positive
                    // half. For example, sin 0.5 gives 0.0625, so b ≈ 0.42, and only the peak
                    // reaches 1.0.
                    blink = blink > 0f ? blink * blink * blink * blink : 0f;
                    b = 0.38f + 0.62f * blink;
                } else {
                    // Any key not matched above falls through to this branch.
                    b = TvHelmetModel.flicker(t) * 0.62f; // CRT / terminal glow
                }
                color = ARGB.colorFromFloat(1f, b, b, b);
                collector.order(1).submitModel(glowModel, state, poseStack, glowType(key), 15728880,
                        OverlayTexture.NO_OVERLAY, color, null, 0);
            }

            AnimatedArmorModel tipModel = ArmorModels.model(key, "tips");
            if (tipModel != null) {
                submitTips(poseStack, collector, state, key, tipModel, partial);
            }
        }

        // stitchskin helmet eyes follow the camera; antlerbone helmet gets night embers
        String head = ArmorModels.keyOf(state.headEquipment, EquipmentSlot.HEAD);
        if ("stitchskin_head".equals(head)) {
            submitEyes(poseStack, collector, state, lightCoords);
        } else if ("antlerbone_head".equals(head)) {
            submitEmbers(poseStack, collector, state, partial);
        }

        // saint's crown — the halo
        if (ArmorModels.helmetOf(state.headEquipment) == HollowArmorItem.Helmet.SAINTS_CROWN) {
            submitAura(poseStack, collector, state);
        }
    }

    // tints the tip mesh with the antenna light and draws a camera-facing gem at each tip part
    private void submitTips(PoseStack poseStack, SubmitNodeCollector collector, AvatarRenderState state,
                            String key, AnimatedArmorModel tipModel, float partial) {
        // Index 3 holds the light's strength. A null result skips both the tinted mesh and the
        // gems.
        float[] light = ArmorLights.antenna(state.id, partial, state.ageInTicks);
        if (light == null) return;
        float k = light[3];

        // full-bright body so the lightmap can't dim the gem
        int color = ARGB.colorFromFloat(1f, Math.min(1f, light[0] * k), Math.min(1f, light[1] * k), Math.min(1f, light[2] * k));
        collector.order(1).submitModel(tipModel, state, poseStack, glowType(key), 15728880,
                OverlayTexture.NO_OVERLAY, color, null, 0);
        tipModel.setupAnim(state); // poses must be fresh before walking the tree

        for (String tip : TIPS) {
            if (!tipModel.has(tip)) continue;
            // This is a fresh stack seeded with the current matrix, so translateTo cannot disturb
            // the caller's poseStack.
            PoseStack at = new PoseStack();
            at.mulPose(poseStack.last().pose()); // entity → tip part space
            tipModel.translateTo(tip, at);
            at.translate(0f, -0.03125f, 0f); // half a pixel: the gem floats off the apex
            PoseStack draw = facing(at.last().pose());
            if (draw == null) continue;

            // At full strength (k = 1) the gem measures about 0.18 ± 0.02.
            float size = 0.13f + 0.05f * k + 0.02f * Mth.sin(state.ageInTicks * 0.9f);
            int halo = FxDraw.light(light[0], light[1], light[2], 0.75f * k);
            int core = FxDraw.light(Math.min(1f, light[0] + 0.4f), Math.min(1f, light[1] + 0.4f), Math.min(1f, light[2] + 0.4f), k);
            if (FxDraw.solidFx()) {
                // solid ball instead of the glow billboards
                FxDraw.solidBall(collector, draw, Vec3.ZERO, size * 0.36f, state.ageInTicks * 0.05f, core);
            } else {
                collector.order(3).submitCustomGeometry(draw, FxDraw.GLOW.get(),
                        (pose, buf) -> square(pose, buf, size * 1.8f, 0f, 0f, 1f, 0f, 1f, halo));
                collector.order(3).submitCustomGeometry(draw, FxDraw.FLARE.get(),
                        (pose, buf) -> square(pose, buf, size * 0.7f, state.ageInTicks * 0.05f, 0f, 1f, 0f, 1f, core));
            }
        }
    }

    // butcher rage heat from the worn helmet; only the head slot carries it
    private static float rage(AvatarRenderState state, EquipmentSlot slot) {
        Minecraft mc = Minecraft.getInstance();
        if (slot == EquipmentSlot.HEAD && mc.level != null) {
            float t = state.ageInTicks;
            // Game time plus the tick fraction gives a smoothly interpolated time for the heat
            // curve. A missing level yields 0, which keeps the butcher glow dormant.
            return ButcherRage.heat(state.headEquipment, mc.level.getGameTime() + (t - Mth.floor(t)));
        }
        return 0f;
    }

    // butcher rage eyes: glowing billboards at the eye parts
    private void submitRage(PoseStack poseStack, SubmitNodeCollector collector,
                            AvatarRenderState state, AnimatedArmorModel glowModel, float heat) {
        glowModel.setupAnim(state);
        for (String eye : new String[] {"rage_eye_r", "rage_eye_l"}) {
            if (!glowModel.has(eye)) continue;
            PoseStack at = new PoseStack();
            at.mulPose(poseStack.last().pose());
            glowModel.translateTo(eye, at);
            // 0.009375 is 0.15 of a pixel (1/16 block).
            at.translate(0f, 0f, -0.009375f); // nudged just off the face
            PoseStack draw = facing(at.last().pose());
            if (draw == null) continue;

            // flicker, phase offset per eye
            float flick = 0.85f + 0.15f * Mth.sin(state.ageInTicks * 1.7f + eye.length());
            float size = (0.10f + 0.04f * heat) * flick;
            int halo = FxDraw.light(1f, 0.12f, 0.05f, 0.7f * heat);
            int core = FxDraw.light(1f, 0.55f, 0.3f, heat);
            if (FxDraw.solidFx()) {
                FxDraw.solidBall(collector, draw, Vec3.ZERO, size * 0.34f, state.ageInTicks * 0.04f, core);
            } else {
                collector.order(3).submitCustomGeometry(draw, FxDraw.GLOW.get(),
                        (pose, buf) -> square(pose, buf, size * 1.9f, 0f, 0f, 1f, 0f, 1f, halo));
                collector.order(3).submitCustomGeometry(draw, FxDraw.FLARE.get(),
                        (pose, buf) -> square(pose, buf, size * 0.55f, state.ageInTicks * 0.04f, 0f, 1f, 0f, 1f, core));
            }
        }
    }

    // camera-facing pose at the matrix origin, carrying the part's world scale.
    // Null when the scale is broken
    private static PoseStack facing(Matrix4f m) {
        // The 3x3 determinant is the signed product of the part's axis scales, so its cube root is
        // the uniform scale. For example, 0.9375 on every axis gives det ≈ 0.824 and scale 0.9375.
        // A negative det means a mirrored basis.
        float det = m.determinant3x3();
        float scale = (float) Math.cbrt(Math.abs(det));
        // Returning null lets callers skip the billboard or fall back to the unbillboarded pose.
        if (det <= 0 || scale >= 64) return null; // mirrored parent, zeroed part, or runaway scale
        Vector3f centre = m.transformPosition(0f, 0f, 0f, new Vector3f());
        PoseStack draw = new PoseStack();
        draw.translate(centre.x, centre.y, centre.z);
        // Only the camera's rotation is applied, so the part's own orientation is discarded and
        // the quad always faces the viewer. The part's position and size are kept.
        draw.rotate(Minecraft.getInstance().gameRenderer.mainCamera().rotation());
        draw.scale(scale, scale, scale);
        return draw;
    }

    // eye centres on the head's front face, in head-model pixels
    private static final float[][] EYES = {{-2f, -4f}, {2f, -4f}};

    private void submitEyes(PoseStack poseStack, SubmitNodeCollector collector, AvatarRenderState state, int lightCoords) {
        poseStack.pushPose();
        PlayerModel model = getParentModel();
        model.root().translateAndRotate(poseStack);
        model.head.translateAndRotate(poseStack);
        Matrix4f m = new Matrix4f(poseStack.last().pose()); // head part space
        float t = state.ageInTicks;

        // camera position in head-model pixels
        Vector3f cam = new Matrix4f(m).invert().transformPosition(0f, 0f, 0f, new Vector3f()).mul(16f);

        int id = state.id;
        // every 90 ticks a hashed chance to glance away from the camera
        float tt = t + id * 37f;
        float slot = Mth.floor(tt / 90f);
        float local = tt / 90f - slot;
        // About 40% of windows glance away, during 0.30–0.60 of the 90-tick window (ticks 27–54).
        // The glance ramps in and out over 0.025 of the window (2.25 ticks).
        float away = AnimatedArmorModel.hash(slot + id) < 0.4f ? edge(local, 0.30f, 0.60f, 0.025f) : 0f;
        float ax = (AnimatedArmorModel.hash(slot * 3.1f + 1f) - 0.5f) * 2f;
        float ay = (AnimatedArmorModel.hash(slot * 5.7f + 2f) - 0.5f) * 1.4f;
        // involuntary micro-jitter on both
        float jx = (AnimatedArmorModel.hash(Mth.floor(tt / 11f) + 0.3f) - 0.5f) * 0.12f;
        float jy = (AnimatedArmorModel.hash(Mth.floor(tt / 13f) + 0.7f) - 0.5f) * 0.12f;

        // blink once per 80-tick cycle, a quarter of cycles blink twice
        float bslot = Mth.floor((t + id * 13f) / 80f);
        float bt = t + id * 13f - bslot * 80f;
        // With hash below 1, start falls in 10–65. That means even the double blink ends by tick
        // 77, inside the 80-tick cycle.
        float start = 10f + AnimatedArmorModel.hash(bslot + 9f) * 55f;
        float blink = bump(bt, start, start + 5f);
        if (AnimatedArmorModel.hash(bslot + 4f) < 0.25f) blink = Math.max(blink, bump(bt, start + 7f, start + 12f));

        // at least block light 8 so the eyes never go fully dark
        int light = LightCoordsUtil.max(lightCoords, LightCoordsUtil.pack(8, 0));
        // iris centre per eye: gaze clamped to the eye, then the jitter on top
        float[][] iris = new float[2][2];
        for (int i = 0; i < 2; i++) {
            float ex = EYES[i][0], ey = EYES[i][1];
            // The eye whites sit at z = −4.55, so this is the direction from each eye toward the
            // camera.
            float dx = cam.x - ex, dy = cam.y - ey, dz = cam.z + 4.55f;
            float len = Mth.sqrt(dx * dx + dy * dy + dz * dz);
            // This guards the divide when the camera sits on the eye itself.
            float gx = len > 1e-3f ? dx / len * 1.7f : 0f, gy = len > 1e-3f ? dy / len * 1.7f : 0f;
            float mag = Mth.sqrt(gx * gx + gy * gy);
            if (mag > 1f) { gx /= mag; gy /= mag; } // gaze capped at unit length
            gx = Mth.lerp(away, gx, ax) + jx;
            gy = Mth.lerp(away, gy, ay) + jy;
            // The offsets of ±0.42 and ±0.20 plus the iris half-size of 0.66 give 1.08 and 0.86.
            // Both stay inside the white's half-size of 1.42 × 1.02.
            iris[i][0] = ex + Mth.clamp(gx, -1f, 1f) * 0.42f;
            iris[i][1] = ey + Mth.clamp(gy, -1f, 1f) * 0.20f;
        }

        float lidDrop = blink;
        collector.submitCustomGeometry(poseStack, EYE_WHITE, (pose, buf) -> {
            // The layers step outward in z: white −4.55, iris −4.57, glint −4.59, lid −4.61. Each
            // sits just in front of the last to avoid z-fighting.
            for (float[] e : EYES) // just in front of the head's front face
                rect(pose, buf, e[0] - 1.42f, e[1] - 1.02f, e[0] + 1.42f, e[1] + 1.02f, -4.55f, 0f, 0f, 1f, 1f, -1, light);
        });
        collector.submitCustomGeometry(poseStack, EYE_IRIS, (pose, buf) -> {
            for (float[] c : iris)
                rect(pose, buf, c[0] - 0.66f, c[1] - 0.66f, c[0] + 0.66f, c[1] + 0.66f, -4.57f, 0f, 0f, 1f, 1f, -1, light);
        });
        // emissive glint over each iris
        collector.submitCustomGeometry(poseStack, EYE_GLINT, (pose, buf) -> {
            for (float[] c : iris) {
                rect(pose, buf, c[0] - 0.62f, c[1] - 0.62f, c[0] + 0.62f, c[1] + 0.62f, -4.59f, 0f, 0f, 1f, 1f,
                        ARGB.colorFromFloat(0.9f, 1f, 1f, 1f), 15728880);
            }
        });
        if (lidDrop > 0.01f) {
            collector.submitCustomGeometry(poseStack, EYE_LID, (pose, buf) -> {
                for (float[] e : EYES) {
                    // At lidDrop 1 the lid spans top to top + 2.2, fully covering the white (±1.02
                    // around the centre). Starting V at 1 − lidDrop keeps the texture's lower edge
                    // on the lid's lower edge.
                    float top = e[1] - 1.1f, bottom = top + 2.2f * lidDrop;
                    rect(pose, buf, e[0] - 1.45f, top, e[0] + 1.45f, bottom, -4.61f, 0f, 1f - lidDrop, 1f, 1f, -1, light);
                }
            });
        }
        poseStack.popPose();
    }

    /**
     * This is a trapezoid: 0 outside [start, end], rising linearly over `ramp` at each end. For
     * example, edge(0.31, 0.30, 0.60, 0.025) = 0.4.
     */
    private static float edge(float v, float start, float end, float ramp) {
        if (v < start || v > end) return 0f;
        float in = Mth.clamp((v - start) / ramp, 0f, 1f);
        float out = Mth.clamp((end - v) / ramp, 0f, 1f);
        return Math.min(in, out);
    }

    // 0 -> 1 -> 0 over [start, end], nothing outside
    private static float bump(float v, float start, float end) {
        // This is a half-sine, so the value peaks at 1 exactly midway between start and end.
        if (v < start || v > end) return 0f;
        return Mth.sin((v - start) / (end - start) * Mth.PI);
    }

    /**
     * Coordinates are in model pixels, scaled by 1/16 into blocks. The U axis is mirrored: x1
     * takes u0 and x0 takes u1.
     */
    private static void rect(PoseStack.Pose pose, VertexConsumer buf, float x0, float y0, float x1, float y1, float z,
                             float u0, float v0, float u1, float v1, int color, int light) {
        float s = 0.0625f;
        quadVertex(pose, buf, x1 * s, y0 * s, z * s, u0, v0, color, light);
        quadVertex(pose, buf, x0 * s, y0 * s, z * s, u1, v0, color, light);
        quadVertex(pose, buf, x0 * s, y1 * s, z * s, u1, v1, color, light);
        quadVertex(pose, buf, x1 * s, y1 * s, z * s, u0, v1, color, light);
    }

    private static void quadVertex(PoseStack.Pose pose, VertexConsumer buf, float x, float y, float z,
                                   float u, float v, int color, int light) {
        // The normal points along −Z, the direction the head's front face looks in model space.
        buf.addVertex(pose, x, y, z)
                .setColor(color)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, 0f, 0f, -1f);
    }

    private void submitEmbers(PoseStack poseStack, SubmitNodeCollector collector, AvatarRenderState state, float partial) {
        // embers glow only at night: the night envelope, smoothstepped
        float n = ArmorLights.night(partial);
        if (n <= 0.01f) return;
        float t = state.ageInTicks;
        // Smoothstep eases both ends, for example n 0.25 → 0.156 and n 0.5 → 0.5.
        float glow = n * n * (3f - 2f * n);
        // The product of two sines keeps breathe between 0.72 and 1.0. state.id shifts the phase
        // per player.
        float breathe = 0.86f + 0.14f * Mth.sin(t * 0.11f + state.id) * Mth.sin(t * 0.037f);
        float b = glow * breathe;

        poseStack.pushPose();
        PlayerModel model = getParentModel();
        model.root().translateAndRotate(poseStack);
        model.head.translateAndRotate(poseStack);

        // a halo behind each eye, then the eye itself, both full-bright
        int halo = FxDraw.light(1f, 0.42f, 0.08f, 0.5f * b);
        int eye = FxDraw.light(1f, 0.62f, 0.20f, b);
        collector.order(3).submitCustomGeometry(poseStack, ANTLER_HALO.get(), (pose, buf) -> {
            // The halo (z −5.04) is drawn first and sits just behind the eye quad (z −5.05).
            for (float x : new float[] {-2.125f, 2.125f})
                rect(pose, buf, x - 2.20f, -6.30f, x + 2.20f, -1.90f, -5.04f, 0f, 0f, 1f, 1f, halo, 15728880);
        });
        collector.order(3).submitCustomGeometry(poseStack, ANTLER_EYE.get(), (pose, buf) -> {
            for (float x : new float[] {-2.125f, 2.125f})
                rect(pose, buf, x - 0.95f, -5.05f, x + 0.95f, -3.15f, -5.05f, 0f, 0f, 1f, 1f, eye, 15728880);
        });
        poseStack.popPose();
    }

    // the crown's halo — everything is billboarded to the camera's rotation
    private void submitAura(PoseStack poseStack, SubmitNodeCollector collector, AvatarRenderState state) {
        // strength builds up, release swells it outward, kindle brings it back
        float partial = state.ageInTicks - Mth.floor(state.ageInTicks);
        float strength = SaintAura.strength(state.id, partial);
        if (strength <= 0.004f) return;
        float release = SaintAura.release(state.id, partial);
        float kindle = SaintAura.kindle(state.id, partial);

        float t = state.ageInTicks;
        float beat = AnimatedArmorModel.heartbeat(t);
        // ease-out growth; release enlarges the halo and dims it
        float grow = 1f - (1f - strength) * (1f - strength);
        // At full strength this is 1.0, and a full release enlarges it to 2.4.
        float size = (0.30f + 0.70f * grow) * (1f + release * 1.4f);
        float bright = strength * (0.74f + 0.34f * beat) * (1f - 0.35f * release);
        // shimmer from two detuned sines
        float flick = 0.94f + 0.06f * Mth.sin(t * 2.7f) * Mth.sin(t * 1.3f + 1.1f);

        poseStack.pushPose();
        PlayerModel model = getParentModel();
        model.root().translateAndRotate(poseStack);
        model.head.translateAndRotate(poseStack);
        // above and slightly behind the head
        poseStack.translate(0f, -0.9125f, 0.15f);
        Matrix4f m = poseStack.last().pose();
        // billboard to the camera — every quad in this block draws in this plane
        PoseStack draw = facing(m);
        // Without a usable billboard the halo falls back to head space and is not camera-facing.
        if (draw == null) draw = poseStack;

        // glitch gate: a faint base level, hashed bursts every 26 ticks, and
        // much stronger during kindle and release
        int frame = Mth.floor(t / 2f); // 10 glitch updates/sec
        float burstSlot = Mth.floor(t / 26f), inBurst = t / 26f - burstSlot;
        // About 60% of 26-tick windows burst during their first 28% (about 7 ticks). The base is
        // 0.12, or 1.0 during a burst.
        float burst = 0.12f + (AnimatedArmorModel.hash(burstSlot + 3.3f) < 0.6f && inBurst < 0.28f ? 0.88f : 0f);
        // The thresholds that use this are 0.3 (sliced core) and 0.5 (jitter, debris, streaks).
        // The 0.12 base alone never reaches either.
        float glitch = Math.min(1f, burst + kindle * 0.8f + release);

        float spin = t * 0.035f; // slow rotation of the whole halo

        float haze = 0.325f * size * (1f + 0.07f * beat); // corona radius
        float core = 0.1875f * size * (1f + 0.15f * beat); // core radius
        int coronaA = grey(bright * 0.80f * flick), coronaB = grey(bright * 0.55f);
        int heart = grey(Math.min(1f, bright * 1.05f * flick));

        // chromatic offset and jitter while glitching
        float chroma = glitch * core * 0.35f * (AnimatedArmorModel.hash(frame * 1.7f) - 0.3f);
        float jitterX = glitch > 0.5f ? (AnimatedArmorModel.hash(frame + 0.5f) - 0.5f) * core * 0.5f : 0f;
        float jitterY = glitch > 0.5f ? (AnimatedArmorModel.hash(frame + 7.5f) - 0.5f) * core * 0.25f : 0f;

        // two counter-rotating coronas, then the core: torn into scanline slices
        // with red/violet fringes while glitching, a plain spinning quad otherwise
        collector.submitCustomGeometry(draw, AURA_TYPE.get(), (pose, buf) -> {
            // The coronas use the right half of the texture (u 0.5–1). The core uses the left half
            // (u 0–0.5).
            quad(pose, buf, haze, spin, 0.5f, 1f, coronaA);
            quad(pose, buf, haze * 0.78f, 1.3f - spin * 1.7f, 0.5f, 1f, coronaB);
            if (glitch > 0.3f) {
                int slices = 6;
                for (int i = 0; i < slices; i++) {
                    float v0 = (float) i / slices;
                    float v1 = (float) (i + 1) / slices;
                    float shift = (AnimatedArmorModel.hash(frame * 13f + i) - 0.5f) * core * 0.9f * glitch;
                    slice(pose, buf, core, v0, v1, shift + jitterX, jitterY, heart);
                }
                // The two fringes shift in opposite directions by the same amount, splitting red
                // and violet to either side.
                slice(pose, buf, core * 1.04f, 0f, 1f, chroma + core * 0.18f * glitch, 0f,
                        ARGB.colorFromFloat(1f, 0.55f * bright, 0f, 0.12f * bright));
                slice(pose, buf, core * 1.04f, 0f, 1f, -chroma - core * 0.18f * glitch, 0f,
                        ARGB.colorFromFloat(1f, 0.25f * bright, 0f, 0.6f * bright));
            } else {
                quad(pose, buf, core, -spin * 0.6f, 0f, 0.5f, heart);
            }
        });

        // pixel motes orbiting the halo's plane
        float orbit = haze * (1.25f - 0.60f * kindle + 2.20f * release);
        collector.submitCustomGeometry(draw, PIXEL.get(), (pose, buf) -> {
            for (int i = 0; i < 9; i++) {
                // 0.698 ≈ 2π/9, so the nine motes start evenly spaced around the loop.
                float a = t * (0.07f + 0.02f * (i % 3)) + i * 0.698f;
                float tilt = (i % 2 == 0) ? 0.32f : -0.45f;
                float r = orbit * (0.85f + 0.3f * AnimatedArmorModel.hash(i * 2.3f));
                float px = Mth.cos(a) * r;
                float py = Mth.sin(a) * r * tilt + (i % 3 - 1) * r * 0.15f; // foreshortened loop
                float depth = 0.55f + 0.45f * Mth.sin(a); // dimmer on the far side
                // Each mote is visible about 85% of the time, rerolled every 3 ticks.
                float on = AnimatedArmorModel.hash(Mth.floor(t / 3f) * 7f + i) < 0.85f ? 1f : 0f;
                float s = core * (0.12f + 0.06f * AnimatedArmorModel.hash(i + 0.4f)) * (0.7f + 0.3f * depth);
                int c = ARGB.colorFromFloat(1f, bright * on * depth, bright * on * depth * 0.12f, bright * on * depth * 0.16f);
                pixel(pose, buf, px, py, s, c);
            }
            // corruption debris: bright crimson dust where the picture is breaking
            if (glitch > 0.5f) {
                for (int i = 0; i < 7; i++) {
                    float h1 = AnimatedArmorModel.hash(frame * 3f + i * 1.31f);
                    float h2 = AnimatedArmorModel.hash(frame * 5f + i * 2.17f);
                    float px = (h1 - 0.5f) * haze * 1.6f;
                    float py = (h2 - 0.5f) * haze * 1.2f;
                    float s = core * (0.06f + 0.10f * AnimatedArmorModel.hash(frame + i * 0.7f));
                    pixel(pose, buf, px, py, s, ARGB.colorFromFloat(1f, bright, bright * 0.08f, bright * 0.10f));
                }
            }
        });

        // corruption artifacts: crisp red tears smeared across the corrupted plane
        if (glitch > 0.5f) {
            collector.submitCustomGeometry(draw, FxDraw.STREAK.get(), (pose, buf) -> {
                for (int i = 0; i < 3; i++) {
                    float y = (AnimatedArmorModel.hash(frame * 9f + i) - 0.5f) * haze * 1.4f;
                    float w = haze * (0.9f + 0.8f * AnimatedArmorModel.hash(frame + i * 3f));
                    bar(pose, buf, -w, y - core * 0.04f, w, y + core * 0.04f,
                            FxDraw.light(1f, 0.15f, 0.20f, bright * 0.7f));
                }
            });
        }

        // an expanding ring every 24 ticks, fading as it grows
        float rPhase = (t % 24f) / 24f;
        float rr = haze * (0.6f + rPhase * 2.2f);
        // The quadratic fade leaves a quarter of the alpha at the halfway point of the 24-tick
        // cycle.
        float ra = (1f - rPhase) * (1f - rPhase) * bright * 0.7f;
        if (ra > 0.01f) collector.submitCustomGeometry(draw, FxDraw.RING.get(),
                (pose, buf) -> square(pose, buf, rr, 0f, 0f, 1f, 0f, 1f, FxDraw.light(1f, 0.12f, 0.15f, ra)));
        // kindle: a ring contracting inward as it builds
        if (kindle > 0f) {
            // The ring shrinks from 3.5 × haze at kindle 0 to 0.5 × haze at kindle 1.
            float kr = haze * (0.5f + 3.0f * (1f - kindle));
            collector.submitCustomGeometry(draw, FxDraw.RING.get(),
                    (pose, buf) -> square(pose, buf, kr, 0f, 0f, 1f, 0f, 1f, FxDraw.light(1f, 0.20f, 0.25f, kindle * 0.9f)));
        }
        poseStack.popPose();
    }

    private static int grey(float v) {
        float c = Mth.clamp(v, 0f, 1f);
        return ARGB.colorFromFloat(1f, c, c, c);
    }

    private static void quad(PoseStack.Pose pose, VertexConsumer buffer, float r, float angle, float u0, float u1, int color) {
        square(pose, buffer, r, angle, u0, u1, 0f, 1f, color);
    }

    private static void square(PoseStack.Pose pose, VertexConsumer buffer, float r, float angle, float u0, float u1, float v0, float v1, int color) {
        // This is a square rotated by angle with half-extent r, so its corners lie r√2 from the
        // centre.
        float c = Mth.cos(angle) * r, s = Mth.sin(angle) * r;
        vertex(pose, buffer, -c + s, -s - c, u0, v1, color);
        vertex(pose, buffer, c + s, s - c, u1, v1, color);
        vertex(pose, buffer, c - s, s + c, u1, v0, color);
        vertex(pose, buffer, -c - s, -s + c, u0, v0, color);
    }

    // one horizontal strip of the core disc, shifted by dx/dy for scanline tearing
    private static void slice(PoseStack.Pose pose, VertexConsumer buffer, float r, float v0, float v1, float dx, float dy, int color) {
        // v = 0 maps to +r and v = 1 maps to −r, so the slices stack down the core disc.
        float y0 = r - v0 * 2f * r + dy, y1 = r - v1 * 2f * r + dy; // top -> bottom
        vertex(pose, buffer, -r + dx, y1, 0f, v1, color);
        vertex(pose, buffer, r + dx, y1, 0.5f, v1, color);
        vertex(pose, buffer, r + dx, y0, 0.5f, v0, color);
        vertex(pose, buffer, -r + dx, y0, 0f, v0, color);
    }

    private static void pixel(PoseStack.Pose pose, VertexConsumer buffer, float x, float y, float s, int color) {
        vertex(pose, buffer, x - s, y - s, 0f, 1f, color);
        vertex(pose, buffer, x + s, y - s, 1f, 1f, color);
        vertex(pose, buffer, x + s, y + s, 1f, 0f, color);
        vertex(pose, buffer, x - s, y + s, 0f, 0f, color);
    }

    // axis-aligned bar, used for the glitch streaks
    private static void bar(PoseStack.Pose pose, VertexConsumer buffer, float x0, float y0, float x1, float y1, int color) {
        vertex(pose, buffer, x0, y0, 0f, 1f, color);
        vertex(pose, buffer, x1, y0, 1f, 1f, color);
        vertex(pose, buffer, x1, y1, 1f, 0f, color);
        vertex(pose, buffer, x0, y1, 0f, 0f, color);
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer buffer, float x, float y, float u, float v, int color) {
        // All halo geometry is full-bright, lies flat at z = 0, and faces +Z.
        buffer.addVertex(pose, x, y, 0f)
                .setColor(color).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0).setNormal(pose, 0f, 0f, 1f);
    }

    // local player under the effect: the fly swarm (density by amplifier), plus
    // an infection overlay at amplifier 2 that fades in as the effect runs out
    private void flowerFlies(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, AvatarRenderState state) {
        Minecraft mc = Minecraft.getInstance();
        // The effect is read from the local player, so only that player's own render shows it.
        if (mc.player == null || state.id != mc.player.getId()) return;
        MobEffectInstance e = ModRegistry.SAPROMYIOPHILOUS.getHolder().map(mc.player::getEffect).orElse(null);
        if (e == null) return;
        // Amplifiers above 2 are treated as 2, which caps the swarm at 14 flies.
        int amp = Math.min(2, e.getAmplifier());
        if (amp >= 2 && !state.isInvisible) {
            // overlay strength: eases in over the last 10 seconds of the effect
            float k = 1f - Mth.clamp(e.getDuration() / 200f, 0f, 1f);
            float a = Mth.clamp(k * 1.15f, 0f, 1f);
            if (a > 0.01f) {
                collector.order(1).submitModel(getParentModel(), state, poseStack,
                        RenderTypes.entityTranslucent(InfectedSelfLayer.INFECTION), lightCoords, OverlayTexture.NO_OVERLAY,
                        ARGB.colorFromFloat(a, 1f, 1f, 1f), null, 0);
            }
        }

        // no flies in the shadow pass
        if (ShaderCompat.shadowPass()) return;
        // model space; swarm size 6/10/14 at amp 0/1/2
        poseStack.pushPose();
        poseStack.translate(0f, 1.501f, 0f);
        // This undoes the 1.501 offset and the flipped 0.9375 scale of the player model space, so
        // the swarm is laid out in block units.
        poseStack.scale(-1f / 0.9375f, -1f / 0.9375f, 1f / 0.9375f);
        FlySwarm.submit(collector, poseStack, lightCoords, state.ageInTicks, state.id, 6 + 4 * amp, 0.6f, 0.3f, 1.95f);
        poseStack.popPose();
    }
}
