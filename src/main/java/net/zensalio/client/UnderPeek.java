package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ZensaLio;

import org.joml.Vector3f;

/**
 * the dark under a bed: a black mass beneath the sheet, a hand of four
 * fingers reaching out over the edge facing the viewer, and a blinking
 * pair of eyes. mode 5 ("hiding") fades everything away instead of in.
 */
public final class UnderPeek {

    private UnderPeek() {
    }

    /**
     * every vertex samples the middle of this texture, so the vertex colour alone sets the look.
     */
    private static final RenderType SOLID = RenderTypes.entityTranslucent(ZensaLio.id("textures/entity/fx/pixel.png"), false);

    // bed half-extents, in blocks
    private static final float GAP = 3.0F / 16.0F;
    private static final float HALF_LEN = 0.96F;
    private static final float HALF_WID = 0.45F;

    public static void submit(CreepyRenderState s, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        float t = s.bedTime;
        boolean hiding = s.bedMode == 5;

        float dark;
        float eyes;
        float hand;
        if (hiding) {
            // fading out: the eyes go first, then the hand, then the dark
            dark = 1.0F - clamp(t / 14.0F);
            eyes = 1.0F - clamp(t / 2.0F);
            hand = 1.0F - clamp(t / 7.0F);
        } else {
            // the dark is full by tick 20, the eyes ease in over ticks 30..52 and the hand over
            // 64..109; e.g. at tick 41 the eyes are smooth(0.5) = 0.5.
            dark = clamp(t / 20.0F);
            eyes = smooth(clamp((t - 30.0F) / 22.0F));
            hand = smooth(clamp((t - 64.0F) / 45.0F));
        }
        // a shut blink zeroes the eyes whatever the fade.
        eyes *= blink(s.time);

        // in both modes the eyes and hand are already zero whenever the dark is this low, so
        // nothing is lost by stopping here.
        if (dark <= 0.002F) {
            return;
        }

        // along follows the entity yaw convention (yaw 0 faces +z); across is along turned a
        // quarter; both are unit vectors in the xz plane.
        float yaw = s.bedYaw * Mth.DEG_TO_RAD;
        double ax = -Mth.sin(yaw); // along
        double az = Mth.cos(yaw);
        double cx = -az;           // across
        double cz = ax;

        Vec3 cam = camera.pos.subtract(s.x, s.y, s.z);
        double along = cam.x * ax + cam.z * az;
        double across = cam.x * cx + cam.z * cz;
        // a viewer mostly along the bed's length sees the hand over an end,
        // otherwise it comes over the nearer side
        boolean end = Math.abs(along) - 1.0D > Math.abs(across) - 0.5D;
        double nx;
        double nz;
        double tx;
        double tz;
        double off;
        double slide;
        // the test above weighs how far the viewer stands past an end (|along|-1) against past a
        // side (|across|-0.5); e.g. along 2, across 1.2 gives 1.0 > 0.7, an end.
        if (end) {
            // a viewer exactly on the centre line gets +1, so the normal is never zero.
            double sign = Math.signum(along) == 0.0 ? 1.0 : Math.signum(along);
            nx = ax * sign;
            nz = az * sign;
            tx = cx;
            tz = cz;
            off = HALF_LEN - 0.04D;
            // keeps the hand within the bed's 0.45 half-width.
            slide = Mth.clamp(across, -0.22D, 0.22D);
        } else {
            double sign = Math.signum(across) == 0.0 ? 1.0 : Math.signum(across);
            nx = cx * sign;
            nz = cz * sign;
            tx = ax;
            tz = az;
            off = HALF_WID - 0.02D;
            // likewise within the 0.96 half-length.
            slide = Mth.clamp(along, -0.5D, 0.5D);
        }

        double fnx = nx;
        double fnz = nz;
        double ftx = tx;
        double ftz = tz;
        double fOff = off;
        double fSlide = slide;
        float fDark = dark;
        float fHand = hand;
        float time = s.time;

        boolean solid = FxDraw.solidFx();

        // soft shadow plane around the bed, skipped in solid_fx
        if (!solid) {
            // reaches 0.45 past the ends and 0.42 past the sides, 0.004 high, below the mass'
            // 0.006 bottom.
            collector.submitCustomGeometry(poseStack, FxDraw.DARK, (pose, buf) -> flat(
                    pose, buf, ax, az, cx, cz, 0.004D,
                    HALF_LEN + 0.45D, HALF_WID + 0.42D,
                    FxDraw.shade(0.0F, 0.0F, 0.0F, 0.6F * fDark)));
        }

        collector.submitCustomGeometry(poseStack, SOLID, (pose, buf) -> {
            // the black mass under the bed
            float dk = fDark * 0.96F;
            int black = FxDraw.shade(0.0F, 0.0F, 0.0F, dk);
            // 0.94 by 0.42 half-extents, 0.006 to 0.1755 high, just inside the bed half-extents.
            box(pose, buf, Vec3.ZERO, new Vec3(ax, 0.0, az), new Vec3(cx, 0.0, cz),
                    HALF_LEN - 0.02D, HALF_WID - 0.03D, 0.006D, 0.1755D, black);

            if (fHand > 0.01F) {
                // the hand's alpha is fDark, so it fades with the dark as well as by reach.
                fingers(pose, buf, fnx, fnz, ftx, ftz, fOff, fSlide, fHand, time,
                        FxDraw.shade(0.06F, 0.055F, 0.05F, fDark));
            }
        });

        if (eyes <= 0.01F) {
            return;
        }
        // eyes sit just past the edge the hand comes over, low to the floor
        double ex = fnx * (fOff + 0.015D) + ftx * fSlide;
        double ez = fnz * (fOff + 0.015D) + ftz * fSlide;
        // inside the black mass' 0.006..0.1755 height.
        double ey = 0.088D;
        // shift the pupils slightly toward the camera
        double look = Mth.clamp(((cam.x - ex) * ftx + (cam.z - ez) * ftz) * 0.004D, -0.009D, 0.009D);
        // lopsided on purpose of range: up to 0.006 up but only 0.003 down; a camera 2 blocks
        // higher gives about 0.0048.
        double lift = Mth.clamp((cam.y - ey) * 0.0025D, -0.003D, 0.006D);
        // a slow irregular flicker
        float flick = 0.90F + 0.10F * Mth.sin(time * 0.37F) * Mth.sin(time * 0.11F + 1.3F);
        Vector3f right = FxDraw.right(camera.orientation);
        Vector3f up = FxDraw.up(camera.orientation);
        // eyes is changed by *= above, so the lambda needs this unchanging copy.
        float fEyes = eyes;
        collector.order(1).submitCustomGeometry(poseStack, solid ? FxDraw.SOLID : FxDraw.GLOW.get(), (pose, buf) -> {
            // sgn -1 and +1 give the two eyes, 0.124 apart along the edge.
            for (int sgn = -1; sgn <= 1; sgn += 2) {
                double px = ex + ftx * (sgn * 0.062D + look);
                double pz = ez + ftz * (sgn * 0.062D + look);
                double py = ey + lift;
                if (!solid) {
                    // the halo keeps at least 35% of its height while its alpha follows fEyes.
                    quad(pose, buf, px, py, pz, right, up, 0.075F, 0.05F * Math.max(0.35F, fEyes),
                            FxDraw.light(0.55F, 0.70F, 0.50F, 0.32F * fEyes * flick));
                }
                // flick stays within 0.8..1.0, so the core's alpha always clamps to 1 and it fades
                // only by height; quad drops it once fEyes falls under 0.025 (solid: about 0.042).
                quad(pose, buf, px, py, pz, right, up, solid ? 0.016F : 0.024F, (solid ? 0.012F : 0.02F) * fEyes,
                        FxDraw.light(0.93F, 0.98F, 0.86F, Math.min(1.0F, 1.5F * flick)));
            }
        });
    }

    /** blink cycle: one blink every 83 ticks, and every third cycle a
     * second blink right after the first. */
    private static float blink(float time) {
        float cycle = 83.0F;
        float k = Mth.floor(time / cycle);
        float ph = time - k * cycle; // phase within the cycle, never negative
        float open = blinkAt(ph, 0.0F);
        // cycles with k%3==1 blink again at phase 7, after the first window (0..5) has ended; a
        // negative k never leaves a remainder of 1, so there are no double blinks before time 0.
        if ((int) k % 3 == 1) {
            open = Math.min(open, blinkAt(ph, 7.0F));
        }
        return open;
    }

    /** one blink starting at {@code at}: fully shut for two ticks in the
     * middle of a five-tick window, easing back open at its edges. */
    private static float blinkAt(float ph, float at) {
        float x = ph - at;
        if (x < 0.0F || x > 5.0F) {
            return 1.0F;
        }
        // shut while x is strictly between 1 and 3; elsewhere the value is |x-2|-0.7 capped at 1,
        // so x=1 or 3 gives 0.3, x=0.5 or 3.5 gives 0.8, and from 3.7 on the eye is fully open.
        return Math.abs(x - 2.0F) < 1.0F ? 0.0F : Math.min(1.0F, Math.abs(x - 2.0F) - 1.0F + 0.30F);
    }

    /** the reaching hand: four fingers fanning out from a base just past
     * the edge, each swaying on its own phase, with an occasional grip
     * that shortens them all. */
    private static void fingers(PoseStack.Pose pose, VertexConsumer buf, double nx, double nz,
                                double tx, double tz, double off, double slide, float reach, float time, int color) {
        // the hand base sits off towards the centre from the slide point
        double handAt = slide + (slide < 0.0D ? 0.27D : -0.27D);
        // base 0.10 inside the edge; fingers reach outward. handAt examples: slide 0.22 gives
        // -0.05, slide 0 gives -0.27 (zero takes the minus branch).
        double bx = nx * (off - 0.10D) + tx * handAt;
        double bz = nz * (off - 0.10D) + tz * handAt;
        float[] ang = {-0.50F, -0.17F, 0.16F, 0.46F};
        float[] len = {0.24F, 0.33F, 0.31F, 0.22F};
        // now and then the fingers pull in briefly
        float curl = Mth.sin(time * 0.05F);
        // grip only while sin(t*0.05) is above 0.85, roughly 22 of every 126 ticks; it then cycles
        // about every 7 ticks and shortens the fingers by up to 25%.
        float grip = curl > 0.85F ? Mth.sin(time * 0.9F) * 0.5F + 0.5F : 0.0F;
        for (int f = 0; f < ang.length; f++) {
            // ±0.05 rad sway, phase offset 1.7 per finger so they don't move together.
            float a = ang[f] + Mth.sin(time * 0.23F + f * 1.7F) * 0.05F;
            double dx = nx * Math.cos(a) + tx * Math.sin(a);
            double dz = nz * Math.cos(a) + tz * Math.sin(a);
            double L = len[f] * reach * (1.0F - 0.25F * grip);
            // finger bases side by side along the edge
            double sx = bx + tx * (f - 1.5D) * 0.04D;
            double sz = bz + tz * (f - 1.5D) * 0.04D;
            Vec3 a2 = new Vec3(sx + dx * L * 0.5D, 0.0D, sz + dz * L * 0.5D);
            Vec3 big1 = new Vec3(dx, 0.0D, dz);
            // big1 turned a quarter, so the box's width lies across the finger.
            Vec3 big2 = new Vec3(-dz, 0.0D, dx);
            // spans the full length L plus 0.02 at each end, 0.026 wide.
            box(pose, buf, a2, big1, big2, L * 0.5D + 0.02D, 0.013D, 0.003D, 0.022D, color);
            // fingertip
            Vec3 a3 = new Vec3(sx + dx * (L + 0.02D), 0.0D, sz + dz * (L + 0.02D));
            box(pose, buf, a3, big1, big2, 0.022D, 0.008D, 0.002D, 0.012D, color);
        }
    }

    /** an oriented box: centre c, along {@code a}, across {@code b},
     * half-extents ha/hb, heights y0..y1. */
    private static void box(PoseStack.Pose pose, VertexConsumer buf, Vec3 c, Vec3 a, Vec3 b,
                            double ha, double hb, double y0, double y1, int color) {
        // corner order: bit0 = along±, bit1 = across±, bit2 = up±
        double[][] p = new double[8][3];
        // a and b must be unit and at right angles for ha/hb to be true half-extents; y0/y1 are
        // plain heights, not scaled.
        for (int i = 0; i < 8; i++) {
            double sa = (i & 1) == 0 ? -ha : ha;
            double sb = (i & 2) == 0 ? -hb : hb;
            double y = (i & 4) == 0 ? y0 : y1;
            p[i][0] = c.x + a.x * sa + b.x * sb;
            p[i][1] = y;
            p[i][2] = c.z + a.z * sa + b.z * sb;
        }
        // the six faces (top, bottom, then the four sides)
        int[][] faces = {{4, 5, 7, 6}, {0, 2, 3, 1}, {0, 1, 5, 4},
                {2, 6, 7, 3}, {0, 4, 6, 2}, {1, 3, 7, 5}};
        for (int[] f : faces) {
            for (int v : f) {
                FxDraw.vertex(pose, buf, p[v][0], p[v][1], p[v][2], 0.5F, 0.5F, color);
            }
        }
    }

    /** a horizontal plane at height y, spanning ±ha along and ±hb across,
     * wound both ways so it shows from above and below. */
    private static void flat(PoseStack.Pose pose, VertexConsumer buf, double ax, double az,
                             double cx, double cz, double y, double ha, double hb, int color) {
        // centred on the pose origin.
        double[][] uv = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
        double[][] s = {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}};
        for (int i = 0; i < 4; i++) {
            double x = ax * s[i][0] * ha + cx * s[i][1] * hb;
            double z = az * s[i][0] * ha + cz * s[i][1] * hb;
            FxDraw.vertex(pose, buf, x, y, z, (float) uv[i][0], (float) uv[i][1], color);
        }
        // the same corners in reverse order give the other winding.
        for (int i = 3; i >= 0; i--) {
            double x = ax * s[i][0] * ha + cx * s[i][1] * hb;
            double z = az * s[i][0] * ha + cz * s[i][1] * hb;
            FxDraw.vertex(pose, buf, x, y, z, (float) uv[i][0], (float) uv[i][1], color);
        }
    }

    /** camera-facing quad, skipped when its height has collapsed. */
    private static void quad(PoseStack.Pose pose, VertexConsumer buf, double x, double y, double z,
                             Vector3f right, Vector3f up, float w, float h, int color) {
        if (h <= 0.0005F) {
            return;
        }
        FxDraw.vertex(pose, buf, x - right.x * w - up.x * h, y - right.y * w - up.y * h, z - right.z * w - up.z * h, 0.0F, 1.0F, color);
        FxDraw.vertex(pose, buf, x + right.x * w - up.x * h, y + right.y * w - up.y * h, z + right.z * w - up.z * h, 1.0F, 1.0F, color);
        FxDraw.vertex(pose, buf, x + right.x * w + up.x * h, y + right.y * w + up.y * h, z + right.z * w + up.z * h, 1.0F, 0.0F, color);
        FxDraw.vertex(pose, buf, x - right.x * w + up.x * h, y - right.y * w + up.y * h, z - right.z * w + up.z * h, 0.0F, 0.0F, color);
    }

    private static float clamp(float v) {
        return Mth.clamp(v, 0.0F, 1.0F);
    }

    private static float smooth(float v) {
        v = Math.max(0.0F, Math.min(1.0F, v));
        // smoothstep; e.g. 0.25 gives 0.15625, 0.5 gives 0.5.
        return v * v * (3.0F - 2.0F * v);
    }
}
