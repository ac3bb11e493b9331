package net.zensalio.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * The assembly cutscene timeline, sampled by tick. Mode {@link #DEVICE}
 * flies parts into the device; mode {@link #RAYGUN} uses the R_ timeline.
 *
 * <p>Phases: bubble rises, parts fly from the player's chest to their home
 * one after another, wiring, then the bubble goes down. Only parts whose bit
 * is set in {@link Anchors#mask} are shown.
 */
public final class BuildScript {

    private BuildScript() {
    }

    // === device mode ===
    public static final int DEVICE = 0;
    public static final int RAYGUN = 1;
    public static final int TELEPORT = 50;
    public static final int BUBBLE_UP = 56;
    public static final int PART0 = 84;
    public static final int PART_GAP = 40;
    public static final int FLY = 26;       // ticks each part spends flying
    public static final int WIRE = 210;
    /**
     * Device timeline: MADE is 290, BUBBLE_DOWN 350 and END 374.
     */
    public static final int MADE = WIRE + 80;
    public static final int BUBBLE_DOWN = MADE + 60;
    public static final int END = BUBBLE_DOWN + 24;

    // === raygun mode ===
    public static final int R_BUBBLE = 36;
    public static final int R_LIFT = 56;
    public static final int R_LIFT_FLY = 34;
    /**
     * Raygun timeline: parts start at 104, HANDED is 244, WORK 330, BUBBLE_DOWN 604 and END 628.
     */
    public static final int R_PART0 = R_LIFT + R_LIFT_FLY + 14;
    public static final int R_GAP = 36;
    public static final int R_FORGED = 224;
    public static final int R_HANDED = R_FORGED + 20;
    public static final int R_WORK = R_HANDED + 86;
    public static final int R_BUBBLE_DOWN = R_WORK + 16 + 258;
    public static final int R_END = R_BUBBLE_DOWN + 24;

    public static final double BUBBLE_R = 1.7;
    public static final double BUBBLE_Y = 0.95;

    public static int showStart(int mode) {
        // Only mode 1 uses the raygun timeline; every other value falls back to the device
        // timeline.
        return mode == 1 ? R_BUBBLE : BUBBLE_UP;
    }

    public static int showLength(int mode) {
        // The device show lasts 374 − 56 = 318 ticks; the raygun show lasts 628 − 36 = 592.
        return (mode == 1 ? R_END : END) - showStart(mode);
    }

    public static int bubbleDown(int mode) {
        return mode == 1 ? R_BUBBLE_DOWN : BUBBLE_DOWN;
    }

    public static int partOff(int mode, int k) {
        // In device mode part 2 leaves at 84 + 2 × 40 = 164.
        return mode == 1 ? R_PART0 + k * R_GAP : PART0 + k * PART_GAP;
    }

    public static int partHome(int mode, int k) {
        // Both modes use the same flight length, FLY, so part 2 in device mode lands at 190.
        return partOff(mode, k) + FLY;
    }

    /**
     * Bubble size in [0, 1]: grows over 10 ticks from the show start and
     * shrinks over 16 ticks from the bubble-down tick.
     */
    public static float bubble(int mode, double t) {
        // The bubble is half grown 5 ticks after the start, and reaches 0 again 16 ticks after
        // bubble-down (366 in device mode).
        double up = (t - showStart(mode)) / 10.0;
        double down = (bubbleDown(mode) + 16 - t) / 16.0;
        return (float) Mth.clamp(Math.min(up, down), 0.0, 1.0);
    }

    /** World anchors the script reads. */
    public static final class Anchors {
        public final int mode;
        public final Vec3 you, watcher, target;
        /** Bit k set when part k is shown. */
        public final int mask;

        public Anchors(int mode, Vec3 you, Vec3 watcher, Vec3 target, int mask) {
            this.mode = mode;
            this.you = you;
            this.watcher = watcher;
            this.target = target;
            this.mask = mask;
        }

        public Vec3 chest() {
            return you.add(0, 1.15, 0);
        }

        /** Where parts fly to: the target, raised in device mode. */
        public Vec3 home() {
            return mode == 1 ? target : target.add(0, 0.55, 0);
        }

        public Vec3 hands() {
            Vec3 d = new Vec3(target.x - watcher.x, 0, target.z - watcher.z);
            // When the watcher stands right over the target, the direction falls back to +z so
            // that a zero vector is never normalized.
            d = d.lengthSqr() < 1.0e-4 ? new Vec3(0, 0, 1) : d.normalize();
            return watcher.add(0, 1.8719999999999999, 0).add(d.scale(0.75));
        }
    }

    /** Arcing flight from a to b at eased s∈[0,1]. */
    public static Vec3 flight(Vec3 a, Vec3 b, double s) {
        s = Mth.clamp(s, 0.0, 1.0);
        double e = s * s * (3 - 2 * s);             // smoothstep
        // The arc rises higher the farther the parts travel: 4 blocks gives a lift of 2.4. The end
        // control point sits at 90% of that.
        double lift = 1.4 + 0.25 * a.distanceTo(b);
        Vec3 c1 = a.add(0, lift, 0), c2 = b.add(0, lift * 0.9, 0);
        return EndingScript.bezier(a, c1, c2, b, e);
    }

    /**
     * A part's position while it flies home, or null outside its flight or
     * when its bit is not set in the mask.
     */
    public static Vec3 partAt(Anchors a, int k, double t) {
        // Parts whose mask bit is clear never appear.
        if ((a.mask & (1 << k)) == 0) return null;
        int off = partOff(a.mode, k), home = partHome(a.mode, k);
        if (t < off || t >= home) return null;
        // The flight fraction runs from 0 at leave-off up to, but not including, 1 at home.
        return flight(a.chest(), a.home(), (t - off) / FLY);
    }

    /** The raygun flies from the chest to the target, then hovers until handed over. */
    public static Vec3 railgunAt(Anchors a, double t) {
        if (t < R_LIFT || t >= R_HANDED) return null;
        if (t < R_LIFT + R_LIFT_FLY) return flight(a.chest(), a.target, (t - R_LIFT) / (double) R_LIFT_FLY);
        // Until hand-over, the raygun bobs ±0.12 blocks over a period of about 70 ticks.
        return a.target.add(0, 0.12 * Math.sin(t * 0.09), 0);
    }

    /** Wiring amount: ramps up from the wiring start, zero outside ticks 210–295. */
    public static float wiring(double t) {
        // The upper bound is written as 296 rather than derived from WIRE. At t = 220 the result
        // is 0.5 × 0.65 = 0.325; it reaches 1 from tick 290 on.
        if (t < WIRE || t >= 296) return 0.0f;
        double up = (t - WIRE) / 20.0;
        return (float) Mth.clamp(Math.min(up, 1.0) * (0.6 + 0.4 * (t - WIRE) / 80.0), 0.0, 1.0);
    }
}
