package net.zensalio.client.beast;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;
import net.zensalio.client.CreepyRenderState;

/**
 * Everything a beast renderer and animator need from the world for one frame.
 */
public class BeastRenderState extends CreepyRenderState {
    /** Variant skin; null for the baseline texture. */
    public Identifier texture;
    /** Camera is beyond detail range. */
    public boolean far;
    /** Remaining hurt recoil, 0..1. */
    public float hurt;
    /** Stare intensity. */
    public float stare;
    /** Camera yaw relative to the body's facing, radians. */
    public float camYaw;
    /** Camera pitch relative to eye height, radians. */
    public float camPitch;
    /** Topple side, -1 or +1. */
    public float deathSide = 1f;
    /** Half-width used for the side-fall lift. */
    public float sideHalfWidth = 0.35f;
    /** Ticks since death, including the partial tick. */
    public float death;
    /**
     * Reset to 0 on every extract.
     */
    public float eatPos;
    public float eatAngle;
    /** Wool tint; -1 is white. */
    public int woolColor = -1;
    /**
     * Not reset by BeastCore.extract; a renderer that uses these sets them each frame.
     */
    public boolean sheared;
    public boolean saddled;
    /** Wing beat. */
    public float flap;
    public float flapSpeed;
    /**
     * Overwritten on every extract.
     */
    public boolean onGround = true;
    /** Has a passenger or is leashed. */
    public boolean ridden;
    /** 0..1, stable per individual. */
    public float seed;
    /** Eye closure, 0 open to 1 shut. */
    public float eyesShut;
    /** Overlay textures drawn over the body; a null slot is empty. */
    public final Identifier[] overlay = new Identifier[6];
    /** Tint per overlay slot. */
    public final int[] overlayColor = {0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF};

    /** Model-specific flag bits, read with {@link #has}. */
    public int flags;
    /** Model-defined pose scalars. */
    public float pose;
    /**
     * Reset to 0 on every extract.
     */
    public float pose2;
    /** Eye tint; white by default. */
    public int eyeTint = 0xFFFFFFFF;
    /**
     * Reset to 0 on every extract.
     */
    public float glowBoost;
    /** Coat shade while wet; 1 is dry. */
    public float wetShade = 1f;
    public boolean shaking;
    /** Eye glow off while true. */
    public boolean noGlow;
    /** Per-slot animation weights; -1 marks an unused slot. */
    public final float[] anim = {-1, -1, -1, -1, -1, -1, -1, -1};

    /**
     * Not reset by BeastCore.extract; a renderer that uses these sets them each frame.
     */
    public float size = 1f;
    public float squish;
    public Direction attach = Direction.DOWN;
    public Vec3 offset = Vec3.ZERO;
    public final float[] heads = new float[4];

    /**
     * True if any bit of flag is set; flags are cleared on every extract.
     */
    public boolean has(int flag) {
        return (flags & flag) != 0;
    }
}
