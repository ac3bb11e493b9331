package net.zensalio.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.zensalio.client.beast.BeastRenderState;

/** Boss animators. */
public final class Bosses {
    private Bosses() {}

    /** The wither: three heads with jaws, a ribcage and a tail on a floating frame. */
    public static class Wither extends BeastAnimator {
        private ModelPart ribcage, tail, center, right, left, jawC, jawR, jawL, frame; // frame is the top-level part that floats
        private static final float DEG = 0.017453292F;

        @Override protected void setupBeast() {
            frame = b("frame");
            ribcage = b("ribcage"); tail = b("tail");
            center = b("center_head"); right = b("right_head"); left = b("left_head");
            jawC = o("center_head_jaw"); jawR = o("right_head_jaw"); jawL = o("left_head_jaw");
        }

        @Override protected void animateBeast(BeastRenderState s, float yaw, float pitch) {
            float t = s.time;
            boolean alive = s.death <= 0;
            float anim = cos(t * 0.1f);
            // 0.15707964 is π/20, so the ribcage rocks about ±9 degrees over a period of 2π/0.1,
            // about 63 time units.
            rot(ribcage, 0.15707964f * anim, 0, 0);                  // ribcage.xRot
            // π/10 minus π/20 nets π/20, the same rock as the ribcage, plus a slow sway.
            rot(tail, 0.31415927f * anim - 0.15707964f * anim + sin(t * 0.07f) * 0.1f, sin(t * 0.05f) * 0.15f, 0); // tail.xRot/yRot
            float gather = clamp(s.pose, 0f, 1f);               // the pose draws the heads in toward the body
            // Zero when dead or fully gathered, which stills the look, the head aim and the jaws.
            float live = (alive ? 1f : 0f) * (1 - gather);            // the living movement; gather subsumes it
            rot(center, pitch * live, yaw * live, 0);                // the center head follows the look
            // heads holds yaw then pitch per side head: 0 and 1 for the right, 2 and 3 for the
            // left.
            rot(right, s.heads[1] * 0.017453292f * live, s.heads[0] * 0.017453292f * live, 0); // side heads aim on their own, in degrees
            rot(left,  s.heads[3] * 0.017453292f * live, s.heads[2] * 0.017453292f * live, 0);
            // the jaws idle slightly open and open wider with aggro
            float scream = s.aggro * (0.45f + 0.25f * sin(t * 0.9f));
            float idle = 0.08f + 0.06f * sin(t * 0.13f);
            rot(jawC, (idle + scream) * live, 0, 0);
            // Each jaw runs its own frequency and offset so the three never scream in step.
            rot(jawR, (idle + s.aggro * (0.45f + 0.25f * sin(t * 1.1f + 1f))) * live, 0, 0);
            rot(jawL, (idle + s.aggro * (0.45f + 0.25f * sin(t * 1.0f + 2f))) * live, 0, 0);
            move(frame, 0, sin(t * 0.08f) * 0.5f, 0);                 // slow hover bob
            // gathering: heads and tail draw in, with a shudder
            if (gather > 0f) {
                float shudder = sin(t * 7f) * 0.03f * gather;
                rot(center, 0.5f * gather + shudder, 0, shudder);    // the center head bows in
                rot(right, 0.6f * gather, 0, 0.2f * gather);         // the side heads draw in
                rot(left, 0.6f * gather, 0, -0.2f * gather);
                rot(tail, 0.4f * gather, 0, 0);                      // the tail curls in
            }
            // staring: the side heads turn toward the camera and the center jaw opens
            if (s.stare > 0.01f && alive) {
                // Applied after the gather, and only while alive.
                float y = clamp(s.camYaw, -1.2f, 1.2f) * s.stare;
                rot(right, 0f, y * 0.8f, 0.25f * s.stare);
                rot(left,  0f, y * 0.8f, -0.25f * s.stare);
                rot(jawC, 0.35f * s.stare, 0, 0);
            }
            // hurt: the center head throws back and its jaw opens
            if (s.hurt > 0 && alive) {
                float h = smooth(s.hurt);
                rot(center, -0.3f * h, 0, 0);                        // chin up
                rot(jawC, 0.5f * h, 0, 0);                          // and howls
            }
            // death: the jaws scream open, then the heads go limp
            if (!alive) {
                float d = s.death;
                float cry = bump(d, 0f, 10f);                        // the scream: the jaws open wide
                rot(jawC, 0.8f * cry, 0, 0);
                rot(jawR, 0.7f * cry, 0, 0);
                rot(jawL, 0.7f * cry, 0, 0);
                // Starts at 8, inside the scream's 0 to 10 window, so the heads slacken as the
                // jaws close.
                float limp = smooth(phase(d, 8f, 18f));              // after the scream the heads nod slack
                rot(right, 0.5f * limp, 0, 0.4f * limp);
                rot(left,  0.5f * limp, 0, -0.4f * limp);
                rot(center, 0.4f * limp, 0, 0);                      // the center head tips with them
            }
        }
    }
}
