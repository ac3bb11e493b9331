package net.zensalio.client.model;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.zensalio.client.CreepyRenderState;

/**
 * Base for creature animators that pose the parts of a bound {@link RigModel},
 * with shared easing, noise and timing helpers.
 */
public abstract class CreatureAnimator {

    /**
     * Float copy of π, so the trig helpers stay in float math.
     */
    protected static final float PI = (float) Math.PI;

    protected RigModel m;

    /** Bound once the model exists. Look parts up in {@link #setup()}. */
    final void bind(RigModel model) {
        // The model is stored before setup runs, so b() and o() already resolve inside setup().
        m = model;
        setup();
    }

    protected abstract void setup();

    /** Set this frame's pose. */
    public abstract void animate(CreepyRenderState state, float limbSwing, float limbSwingAmount);

    protected ModelPart b(String name) { return m.bone(name); }
    protected ModelPart o(String name) { return m.opt(name); }
    /** A part the animator always poses: the model must have it, as with b(). */
    protected ModelPart part(String name) { return b(name); }

    /**
     * Adds to the current rotation rather than setting it, so several calls on one part stack up.
     * A null part is ignored, so results of o() can be passed straight in.
     */
    protected static void rot(ModelPart part, float x, float y, float z) {
        if (part != null) { part.xRot += x; part.yRot += y; part.zRot += z; }
    }

    protected static void move(ModelPart part, float x, float y, float z) {
        if (part != null) { part.x += x; part.y += y; part.z += z; }
    }

    /**
     * Unlike rot and move, this sets the scale outright, so the last call wins.
     */
    protected static void scale(ModelPart part, float s) {
        if (part != null) { part.xScale = s; part.yScale = s; part.zScale = s; }
    }

    protected static float sin(float v) { return Mth.sin(v); }
    protected static float cos(float v) { return Mth.cos(v); }

    protected static float lerp(float t, float a, float b) { return a + (b - a) * t; }

    protected static float clamp(float v, float min, float max) { return v < min ? min : (v > max ? max : v); }

    /** Where a value sits between two points, clamped to 0..1. */
    protected static float phase(float swing, float from, float to) {
        // from and to must differ. For example, swing 3 between 2 and 6 gives 0.25.
        return clamp((swing - from) / (to - from), 0, 1);
    }

    /** Smoothstep ease. */
    protected static float smooth(float t) {
        t = Math.max(0, Math.min(1, t));
        return t * t * (3 - 2 * t);
    }

    /** Ease a phase in, hold it, ease it out, with its edges on smoothstep. */
    protected static float env(float t, float a0, float a1, float b0, float b1) {
        // The ease-in runs over a0..a1 and the ease-out over b0..b1. With 0,1,3,4, t=2 gives 1 and
        // t=3.5 gives 0.5.
        return smooth(phase(t, a0, a1)) * (1 - smooth(phase(t, b0, b1)));
    }

    /** A value that reaches its target early and sits there (cubic ease-out). */
    protected static float snap(float value, float startAt, float endAt) {
        // Phase 0.5 gives 1 - 0.5³ = 0.875, so most of the motion happens early.
        float t = phase(value, startAt, endAt);
        t = 1 - t;
        return 1 - t * t * t;
    }

    /** A sine arch that rises to 1 and falls back to 0 over the phase. */
    protected static float bump(float value, float from, float to) {
        float t = phase(value, from, to);
        return sin(t * PI);
    }

    /** A repeatable pseudo-random value in 0..1. */
    protected static float hash(float n) {
        // Keeps only the fractional part, so the result lies in [0, 1) and is the same for the
        // same input.
        double x = Math.sin(n * 12.9898) * 43758.5453;
        return (float) (x - Math.floor(x));
    }

    /**
     * An occasional twitch: time is cut into slots of length {@code every}, and
     * a slot whose hash is within {@code chance} gets a short eased pulse of
     * random sign, up to {@code strength}, at its start.
     */
    protected static float twitch(float t, float every, float chance, float strength) {
        float slot = (float) Math.floor(t / every);
        float local = t / every - slot;
        // The pulse covers 1.4 time units of each slot, held between 25% and 85% of the slot. For
        // example, every=4 gives 0.35.
        float win = Math.min(0.85f, Math.max(0.25f, 1.4f / every));
        boolean inWindow = local <= win;
        if (hash(slot) > chance || !inWindow) return 0;
        float p = local / win;
        // Rises over the first 35% of the window, then falls by half a cosine to 0 at its end.
        float env = p < 0.35f ? smooth(p / 0.35f) : 0.5f + 0.5f * (float) Math.cos((p - 0.35f) / 0.65f * PI);
        // A different hash seed picks the sign and size, so that choice is independent of whether
        // the slot twitches.
        return (hash(slot + 17) - 0.5f) * 2 * strength * env;
    }

    /** Steps between random values in -1..1 once per unit, eased over the first {@code eased} of each step. */
    protected static float jerk(float x, float offset, float eased) {
        float slot = (float) Math.floor(x);
        float f = x - slot;
        float a = hash(slot + offset) * 2 - 1;
        float b = hash(slot + 1 + offset) * 2 - 1;
        // eased must be above 0. With eased=0.25, f=0.125 is halfway between a and b, and from
        // f=0.25 on it holds b.
        float edge = smooth(Math.min(1, f / eased));
        return a + (b - a) * edge;
    }

    /** The walk clock scaled by a stride factor. */
    protected static float walkPhase(CreepyRenderState s, float hz) {
        return s.walkPos * hz;
    }

    /** How much the creature is walking, 0..1. */
    protected static float walkAmount(CreepyRenderState s) {
        // Saturates at a walkSpeed of about 0.71.
        return clamp(s.walkSpeed * 1.4f, 0, 1);
    }

    /** The paw or hand swing 0→1→0 over one attack. */
    protected static float swing(CreepyRenderState s) {
        return s.attack > 0 ? sin(swingCurve(s.attack) * PI) : 0;
    }

    /** Eases the attack progress out: fast at the start, slowing toward the end. */
    protected static float swingCurve(float attack) {
        float a = clamp(attack, 0, 1);
        // Attack 0.5 gives 0.75.
        return 1 - (1 - a) * (1 - a);
    }

    /** Which side this swing is on, alternating by the slot the swing started in. */
    protected static boolean firstSide(CreepyRenderState s, float lengthTicks) {
        float start = s.time - s.attack * s.swingLength;
        // Java's % keeps the sign, so a negative odd slot gives -1 and counts as the second side.
        return (int) Math.floor(start / lengthTicks) % 2 == 0;
    }

    /** Smooth value noise. */
    protected static float noise(float x) {
        float slot = (float) Math.floor(x);
        float f = x - slot;
        // Both ends are hashed from the slot edges, so the curve is continuous across whole
        // numbers.
        return lerp(smooth(f), hash(slot), hash(slot + 1));
    }

    /**
     * A per-creature phase clock that advances by {@code rate} per tick. After
     * a gap or a backward jump in time it restarts from the global clock. The
     * cache is cleared when it grows past 96 creatures.
     */
    private final Map<Integer, float[]> paces = new HashMap<>();

    protected float pace(CreepyRenderState s, int slot, float rate) {
        float[] p = paces.get(s.entityId);
        if (p == null) {
            // Clearing drops every creature's clocks, so all of them restart from the global clock
            // on their next call.
            if (paces.size() > 96) paces.clear();
            // Holds 8 slots as (last time, phase) pairs, so slot must be in 0..7.
            p = new float[16];
            Arrays.fill(p, Float.NaN);
            paces.put(s.entityId, p);
        }
        int i = slot * 2;
        float last = p[i];
        float dt = s.time - last;
        // NaN marks a slot that has never been used. A gap of more than 20 time units, or any
        // backward step, also restarts it.
        boolean resumed = Float.isNaN(last) || dt < -0.001f || dt > 20f;
        float ph = resumed ? s.time * rate : p[i + 1] + dt * rate;
        p[i] = s.time;
        p[i + 1] = ph;
        return ph;
    }

    /** Whether pose changes are cross-faded. */
    protected boolean crossfades() { return true; }

    /** Runs after the cross-fade. */
    protected void afterFade(CreepyRenderState s, float moveAmount) { }

    /**
     * The current motion as one key: -2 while dying, -1 while rising,
     * 1000 + move while moving, otherwise the action.
     */
    protected int moveKey(CreepyRenderState s) {
        if (s.dying > 0 || s.vanillaDeath > 0) return -2;
        if (s.rise > 0) return -1;
        // Moves are offset by 1000 so that a move and an action with the same number give
        // different keys, as long as actions stay below 1000.
        return s.move != 0 ? 1000 + s.move : s.action;
    }

    /** Whether the body rests on the ground. */
    protected boolean grounded() { return true; }

    /** 1 when idle, not moving, dying or rising, otherwise 0. */
    protected float plantWeight(CreepyRenderState s) {
        // Any activity drops the weight straight to 0; there is no blend.
        return s.action == 0 && s.move == 0 && s.dying <= 0 && s.vanillaDeath <= 0 && s.rise <= 0 ? 1 : 0;
    }

    /** Weight on the whole body; none by default. */
    protected float restsOnWhole(CreepyRenderState s) { return 0; }

    /** Whether the body may lift out of the ground; not while dying or rising. */
    protected boolean liftsOutOfGround(CreepyRenderState s) {
        return s.dying <= 0 && s.vanillaDeath <= 0 && s.rise <= 0;
    }
}
