package net.zensalio.client.beast;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ZensaLio;
import net.zensalio.client.ArmorLights;

/**
 * Shared machinery for the quadruped bestiary: state extraction and the renderer frame -- scale,
 * position morphs, and three flavours of topple.
 */
public final class BeastCore {
    /** Beyond this distance to the camera the state is marked far. */
    private static final double DETAIL = 28.0;

    /** How the body topples on death. */
    public enum Fall {
        /** Roll onto the body's side. */
        SIDE,
        /** Tip back onto the spine. */
        BACK,
        /** No topple here; the model handles its own death pose. */
        OWN
    }

    final String name;
    final float modelScale;
    /** Half the body's width; lifts the body as it rolls. */
    final float halfWidth;
    public Fall fall = Fall.SIDE;
    /** Back-fall lift height, scaled by {@code modelScale}. */
    public float backHeight = 0.5f;
    private final Map<String, Identifier> textures = new HashMap<>();

    public BeastCore(String name, float modelScale, float halfWidth) {
        this.name = name;
        this.modelScale = modelScale;
        this.halfWidth = halfWidth;
    }

    public Identifier texture(String variant) {
        String file = variant == null ? name : name + "_" + variant;
        // One Identifier per file name is built and then reused; a null variant gives the base
        // texture.
        return textures.computeIfAbsent(file, f -> ZensaLio.id("textures/entity/beast/" + f + ".png"));
    }

    public Identifier textureOf(BeastRenderState s) {
        return s.texture != null ? s.texture : texture(null);
    }

    public void extract(Mob entity, BeastRenderState s, float partialTick) {
        int id = entity.getId();
        s.entityId = id;
        // The per-id offset (up to 96 × 13 = 1248 ticks) keeps individuals out of step.
        s.time = entity.tickCount + partialTick + id % 97 * 13f;
        // Fractional part of id × golden ratio, so neighbouring ids spread over 0..1: id 3 gives
        // 0.854.
        s.seed = (float) (id * 0.6180339887 % 1);
        s.walkPos = s.walkAnimationPos;
        s.walkSpeed = s.walkAnimationSpeed;

        s.vanillaDeath = entity.deathTime > 0 ? entity.deathTime + partialTick : 0;
        s.death = s.vanillaDeath;
        // Topple side alternates by entity id.
        s.deathSide = (id & 1) == 0 ? 1f : -1f;
        s.sideHalfWidth = halfWidth;

        // Stays 0 while dying, so recoil never mixes with the topple.
        float hurtProgress = entity.hurtTime > 0 && entity.deathTime <= 0
                ? Mth.clamp((entity.hurtTime - partialTick) / 10f, 0, 1) : 0;
        // Ease the recoil in over the first 1.5 ticks of the hit with a smoothstep.
        float late = Mth.clamp((1 - hurtProgress) * 10f / 1.5f, 0, 1);
        // Example: progress 0.95 gives late 0.333, a smoothstep of 0.259, and hurt 0.246.
        s.hurt = hurtProgress * late * late * (3 - 2 * late);

        s.night = ArmorLights.night(partialTick);
        s.stare = BeastFx.stare(id, partialTick);

        s.ridden = entity.isVehicle() || entity.isLeashed();
        s.onGround = entity.onGround();

        // Reset per-model fields so nothing carries over from a previous use of the state.
        s.modelScale = modelScale;
        s.texture = null;
        Arrays.fill(s.overlay, null);
        Arrays.fill(s.overlayColor, 0xFFFFFFFF);
        s.flags = 0;
        s.pose = 0;
        s.pose2 = 0;
        s.eatPos = 0;
        s.eatAngle = 0;
        s.special = 0;
        s.eyeTint = 0xFFFFFFFF;
        s.glowBoost = 0;
        s.wetShade = 1f;
        s.shaking = false;
        s.noGlow = false;
        s.eyesShut = 0;
        // -1 marks an animation slot as unused.
        Arrays.fill(s.anim, -1f);
        s.aggro = entity.isAggressive() ? 1 : 0;

        Vec3 cam = Minecraft.getInstance().gameRenderer.mainCamera().position();
        s.hasCamera = cam != null;
        if (cam != null) {
            s.camX = (float) (cam.x - s.x);
            s.camY = (float) (cam.y - s.y);
            s.camZ = (float) (cam.z - s.z);
            double flat = Math.sqrt(s.camX * s.camX + s.camZ * s.camZ);
            // Squared 3D distance against 28 squared (784).
            s.far = flat * flat + s.camY * s.camY > DETAIL * DETAIL;
            // The degree factor is 180/π; subtracting 90 turns the atan2 angle into Minecraft yaw,
            // where 0 faces +z.
            float camWorldYaw = (float) (Mth.atan2(s.camZ, s.camX) * 57.2957763671875) - 90;
            s.camYaw = Mth.wrapDegrees(camWorldYaw - s.bodyRot) * Mth.DEG_TO_RAD;
            // A positive horizontal term keeps the pitch within ±90°, even straight overhead.
            s.camPitch = (float) -Mth.atan2(s.camY - s.eyeHeight, Math.max(0.01, flat));
        } else {
            s.far = false;
            s.camYaw = 0;
            s.camPitch = 0;
        }
    }

    private final Map<Integer, float[]> eased = new HashMap<>();

    /**
     * Per-entity weight in one of four slots: rises toward 1 while {@code on}, falls toward 0
     * otherwise, taking {@code ticks} for a full change. Returns the weight smoothed.
     */
    public float ease(int id, int slot, boolean on, float ticks, float now) {
        // Past 512 entities the whole table is dropped, and every weight restarts from 0.
        if (eased.size() > 512) eased.clear();
        // Four slots of (last time, weight); a new entity starts at weight 0.
        float[] e = eased.computeIfAbsent(id, k -> new float[] {now, 0, now, 0, now, 0, now, 0});
        // The gap is held to 0..20 ticks, so a long absence or time running back cannot jump the
        // weight. With ticks 10, a 2.5-tick gap moves it by 0.25.
        float dt = Mth.clamp(now - e[slot * 2], 0, 20);
        e[slot * 2] = now;
        float v = e[slot * 2 + 1];
        float step = dt / ticks;
        v = on ? Math.min(1, v + step) : Math.max(0, v - step);
        e[slot * 2 + 1] = v;
        return smooth(v);
    }

    /** Darkens a wet coat by {@code wetShade}. */
    public int tint(BeastRenderState s, int vanilla) {
        if (s.wetShade < 1) {
            float w = s.wetShade;
            // While wet this replaces the vanilla tint rather than multiplying it.
            return ARGB.colorFromFloat(1, w, w, w);
        }
        return vanilla;
    }

    /** Applies the death topple, then the model scale. */
    public void scale(BeastRenderState s, PoseStack poseStack) {
        // Translate and rotate come before this scale, so the lifts multiply ageScale in by hand.
        float k = modelScale * s.ageScale;
        if (s.death > 0 && fall == Fall.BACK) {
            // Tip over onto the back, then settle with a small bounce.
            float d = s.death;
            // Roll runs over death ticks 2 to 9, then a bounce over 9 to 11.5.
            float roll = smooth(phase(d, 2, 9));
            float bounce = bump(d, 9, 11.5f) * 0.05f;
            // Lift by whichever is larger during the roll: the half-width or the back height.
            float a = roll * 3.1415927f;
            // Midway (a = π/2) the half-width dominates; at the end sin is 0, and the lift is the
            // full backHeight × modelScale.
            float lift = Math.max(halfWidth * Mth.sin(a),
                    backHeight * modelScale * (1 - Mth.cos(a)) * 0.5f) * s.ageScale;
            poseStack.translate(0, -(lift + bounce * s.ageScale), 0);
            poseStack.rotateDegrees(Axis.ZP, s.deathSide * 180 * roll);
        } else if (s.death > 0 && fall == Fall.SIDE) {
            // Roll onto the side, then drop in with a small bounce.
            float d = s.death;
            // Roll runs over ticks 4.5 to 11, then a bounce over 11 to 13.5.
            float roll = smooth(phase(d, 4.5f, 11));
            float bounce = bump(d, 11, 13.5f) * 0.06f;
            // Lift by how far the side half-width raises the body as it rolls.
            float lift = s.sideHalfWidth * s.ageScale * Mth.sin(roll * 1.5707964f);
            poseStack.translate(0, -(lift + bounce * s.ageScale), 0);
            // The bounce overshoots the 90° roll by at most 0.06 × 0.4 × 90 ≈ 2.2°.
            poseStack.rotateDegrees(Axis.ZP, s.deathSide * 90 * (roll + bounce * 0.4f));
        }
        poseStack.scale(k, k, k);
    }

    public float shadow(BeastRenderState s, float vanilla) {
        // Shrinks the shadow to 40% between death ticks 4 and 11.
        return s.death > 0 ? vanilla * (1 - 0.6f * phase(s.death, 4, 11)) : vanilla;
    }

    static float phase(float value, float start, float end) {
        // Start and end must differ.
        return Mth.clamp((value - start) / (end - start), 0, 1);
    }

    static float smooth(float x) {
        // Smoothstep; meant for 0..1, with zero slope at both ends.
        return x * x * (3 - 2 * x);
    }

    static float bump(float value, float start, float end) {
        // 0 at both ends of the span and 1 midway.
        return Mth.sin(phase(value, start, end) * 3.1415927f);
    }
}
