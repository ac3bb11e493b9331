/*
 * Poses the Tendril each frame. setup caches the rig, nine segments and the hook. animate derives
 * weights for rising (move 1), arching (move 2), sweeping (move 3) and sinking (move 4) from the
 * move time, and dying forces a lying, sinking pose. Each segment's rotation sums coil, idle wave,
 * arch, floor lean, drag lag and droop terms, weighted by how far along the body the segment sits.
 * The whole rig is then lowered by the coiled and sunk depth.
 */
package net.zensalio.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.zensalio.client.CreepyRenderState;

/** The Tendril: rises from the ground, arches, sweeps its hook across the floor, then sinks back. */
public final class TendrilAnimator extends CreatureAnimator {

    private static final int SEGS = 9;
    private static final float DEPTH = 26f;

    private ModelPart rig, hook;
    private final ModelPart[] seg = new ModelPart[SEGS];

    @Override
    protected void setup() {
        rig = part("rig"); hook = part("hook");
        for (int i = 0; i < SEGS; i++) seg[i] = part("seg_" + i);
    }

    @Override
    public void animate(CreepyRenderState s, float yaw, float pitch) {
        float t = s.time;
        float mt = s.moveTime;
        int move = s.dying > 0f ? 0 : s.move;
        float rise = move == 1 ? smooth(phase(mt, 0, 16))
                : (move == 0 && s.dying <= 0f) ? 0f : 1f; // up for any other move or while dying
        // coil is the unrisen share: it curls the tip and damps the idle wave.
        float coil = 1f - rise;
        float ready = move == 2 ? phase(mt, 0, 20) : 0f;   // wind-up arch
        float sweep = move == 3 ? phase(mt, 0, 14) : -1f;
        float sink = move == 4 ? smooth(phase(mt, 0, 16)) : 0f;
        if (s.dying > 0f) sink = smooth(phase(s.dying, 4, 24));

        // Down-pose: the body laid across the floor (sweep, move 4, or death).
        float down = 0f;
        float drag = 0f;   // later segments lag behind the sweep
        if (sweep >= 0) {
            // Drops during the first 30% and lifts slightly at the very end.
            down = smooth(phase(sweep, 0, 0.3f)) * (1f - 0.15f * smooth(phase(sweep, 0.85f, 1f)));
            // drag is 4s(1-s), which peaks at 1 at mid-sweep, with its first half eased in; at
            // sweep 0.25 it is 0.75 times smooth(0.5).
            drag = 4f * sweep * (1f - sweep) * (sweep < 0.5f ? smooth(sweep * 2f) : 1f);
        } else if (move == 4) down = 1f - 0.6f * smooth(phase(mt, 0, 8)); // starts flat, partly lifts
        if (s.dying > 0f) down = Math.max(down, smooth(phase(s.dying, 0, 10)));

        float turn = (s.moveParam >= 0) ? 1f : -1f;   // sweep direction
        float back = smooth(ready) * (1f - down);
        float wave = (1f - down) * (1f - 0.6f * coil);
        for (int i = 0; i < SEGS; i++) {
            // k runs from 0 at the base to 1 at segment 8.
            float k = i / (float) (SEGS - 1);
            // The curl threshold slides with rise. At rise 0 the base gets smooth(0.2), and every
            // segment from k 0.57 on curls fully, so the tip coils most and straightens last.
            float curl = coil * smooth(clamp(1.4f * k + 0.2f - rise * 1.2f, 0, 1)) * 0.75f;
            float sx = wave * (0.05f + 0.07f * k) * sin(t * 0.16f - i * 0.55f);
            float sz = wave * (0.05f + 0.06f * k) * sin(t * 0.12f - i * 0.50f + 1.3f);
            float arch = back * (i == 0 ? -0.35f : (i < 4 ? -0.08f : 0.16f));
            float lean = down * (i == 0 ? 1.12f : i == 1 ? 0.26f : i == 2 ? 0.12f
                    : (i >= 7 ? -0.05f : 0f));
            float lag = (i == 0 ? 0f : turn * drag * (0.03f + 0.06f * k));
            float slack = sink * (0.12f + 0.10f * k);           // droop while sinking
            // Only the base segment takes drag as yaw; the other segments roll by lag instead.
            rot(seg[i], curl + sx + arch + lean + slack, (i == 0 ? turn * drag * 0.12f : 0f), sz + lag);
        }
        float flex = 0.3f * sin(t * 0.4f) * (1f - down) * rise;
        rot(hook, -0.4f * back + 0.7f * down + flex - 0.6f * coil, 0, 0);
        // Coiled and not sinking, the rig sits 26 units down; fully risen and fully sunk, it sits
        // 29.9 units down.
        float under = DEPTH * (1f - rise) + 29.9f * sink;
        move(rig, 0, under, 0);
    }

    @Override
    protected boolean crossfades() {
        return false;
    }

    @Override
    protected boolean grounded() {
        return false;
    }

    @Override
    protected float plantWeight(CreepyRenderState s) {
        return 0f;
    }

    @Override
    protected boolean liftsOutOfGround(CreepyRenderState s) {
        return false;
    }
}
