/*
 * Computes every cue the reclaim and recipe cutscenes need for a given tick: camera shots, rift
 * opening, white flash, black fade, letterbox bars and caption tables. Anchors captures the
 * player, Watcher and rift positions once and builds a flat frame (dir toward the Watcher, side
 * across it), and every pose helper and camera branch is an offset in that frame. The timing
 * constants split each script into segments. camera() picks a segment by testing t in rising order
 * and blends inside it with ease(unit(...)). The methods are pure functions of their arguments, so
 * any tick can be evaluated in any order.
 */
package net.zensalio.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Camera, overlay and caption cues for the reclaim and recipe cutscenes,
 * computed from a few anchor positions and the tick count.
 */
public final class ReclaimScript {

    private ReclaimScript() {}

    public static final int RECLAIM = 4;
    public static final int RECIPE = 5;

    /**
     * Only ids 4 and 5 belong to this class; any other id gives false.
     */
    public static boolean is(int script) {
        return script == RECLAIM || script == RECIPE;
    }

    /**
     * Any id other than RECIPE, including ids that are not cutscenes at all, gets R_END.
     */
    public static int end(int script) {
        return script == RECIPE ? P_END : R_END;
    }

    /** Reclaim phase timings (ticks). */
    public static final int R_REACH = 56;
    public static final int R_PULL = 66;
    public static final int R_CAUGHT = 94;
    public static final int R_EYES = 338;
    public static final int R_TEAR = 392;
    public static final int R_OPEN = 399;   // rift shears open
    public static final int R_THROW = 440;
    public static final int R_RELEASE = 452;
    public static final int R_SWALLOW = 468;
    public static final int R_CLOSE = 472;  // rift slams shut
    public static final int R_SLAM = 484;
    public static final int R_TURN = 492;
    public static final int R_VANISH = 512;
    public static final int R_BARS_OUT = 522;
    /**
     * At 20 ticks per second the reclaim script runs 27 seconds; end() returns this value and
     * black() and bars() key their closing fades to it.
     */
    public static final int R_END = 540;

    /** Recipe phase timings. */
    public static final int P_REACH = 58;
    public static final int P_LIFT = 66;
    public static final int P_FLY = 82;
    public static final int P_CAUGHT = 98;
    public static final int P_BURN = 128;
    public static final int P_ASH = 172;
    public static final int P_GLARE = 184;
    public static final int P_VANISH = 214;
    public static final int P_BARS_OUT = 222;
    /**
     * The recipe script runs 240 ticks, 12 seconds, less than half the reclaim length.
     */
    public static final int P_END = 240;

    // ----- anchors ----------------------------------------------------------

    public static final class Anchors {
        /**
         * Selects which camera branch camera() uses; any value other than RECIPE takes the reclaim
         * branches.
         */
        public final int script;
        public final Vec3 player, watcher, rift;
        public final Vec3 dir;   // horizontal, player -> watcher
        public final Vec3 side;  // horizontal, perpendicular to dir

        public Anchors(int script, Vec3 player, Vec3 watcher, Vec3 rift) {
            this.script = script;
            this.player = player;
            this.watcher = watcher;
            this.rift = rift;
            // The offset is flattened to y = 0 so a height difference never tilts the frame. When
            // the two stand within 0.01 blocks horizontally (lengthSqr below 1e-4), normalize is
            // avoided and +Z is used instead.
            Vec3 d = new Vec3(watcher.x - player.x, 0, watcher.z - player.z);
            this.dir = d.lengthSqr() < 1.0e-4 ? new Vec3(0, 0, 1) : d.normalize();
            // dir rotated a quarter turn about the vertical axis; for dir (0,0,1), side is
            // (-1,0,0). It stays unit length and horizontal.
            this.side = new Vec3(-dir.z, 0, dir.x);
        }

        /** The grip point beside the player. */
        public Vec3 grip() {
            // Example: with the player at the origin, dir (0,0,1) and side (-1,0,0), the grip is
            // (-0.38, 1.15, 0.45).
            return player.add(0, 1.15, 0).add(dir.scale(0.45)).add(side.scale(0.38));
        }

        /** The hand stretched forward from the Watcher's shoulder. */
        public Vec3 reachHand() {
            // dir points from player to Watcher, so subtracting it moves the hand 0.95 blocks back
            // toward the player, at a height of 1.9.
            return watcher.add(0, 1.9, 0).subtract(dir.scale(0.95)).subtract(side.scale(0.3));
        }

        /** Where the Watcher holds what it has taken. */
        public Vec3 holdAt() {
            return watcher.add(0, 1.6, 0).subtract(dir.scale(0.62));
        }

        /** Horizontal direction from the Watcher to the rift. */
        public Vec3 toRift() {
            Vec3 r = new Vec3(rift.x - watcher.x, 0, rift.z - watcher.z);
            // When the rift is straight above or below the Watcher, the reverse of side stands in
            // so later cross products stay defined.
            return r.lengthSqr() < 1.0e-4 ? side.scale(-1) : r.normalize();
        }

        /** Where the figure hangs just below the rift. */
        public Vec3 hoverAt() {
            Vec3 f = toRift();
            // Built with the same quarter-turn rule as side, but relative to the rift direction
            // instead of dir.
            Vec3 right = new Vec3(-f.z, 0, f.x);
            return watcher.add(0, 2.05, 0).add(right.scale(1.05)).subtract(f.scale(0.25));
        }

        /** The figure's throwing hand; k in [0,1] moves it from cocked back to the release point. */
        public Vec3 throwHand(double k) {
            Vec3 f = toRift();
            Vec3 right = new Vec3(-f.z, 0, f.x);
            Vec3 back = watcher.add(0, 2.75, 0).subtract(f.scale(0.45)).add(right.scale(0.35));
            Vec3 out = watcher.add(0, 2.05, 0).add(f.scale(0.75)).add(right.scale(0.3));
            // Vec3.lerp does not clamp, so a k outside [0,1] places the hand beyond either end.
            return back.lerp(out, k);
        }
    }

    /**
     * Smoothstep on a clamped input: 0 maps to 0, 1 to 1, 0.5 to 0.5 and 0.25 to 0.15625, with
     * zero slope at both ends.
     */
    static double ease(double x) {
        x = Mth.clamp(x, 0, 1);
        return x * x * (3 - 2 * x);
    }

    /**
     * Linear position of t inside [a,b], clamped to [0,1]; for example unit(110, 100, 120) is 0.5.
     */
    static double unit(double t, double a, double b) {
        return Mth.clamp((t - a) / (b - a), 0, 1);
    }

    /** The arm: a long slow snap that eases in at the end. */
    public static Vec3 pullPath(Vec3 from, Vec3 to, double s) {
        // s is first bent by a 1.5 power, then blended as 35% smoothstep and 65% linear. For s =
        // 0.5: 0.354 becomes 0.35·0.287 + 0.65·0.354 ≈ 0.33. Both inner control points are lifted
        // above the straight line, by 1.1 near the start and 0.8 near the end.
        double k = Math.pow(Mth.clamp(s, 0, 1), 1.5);
        k = k * k * (3 - 2 * k) * 0.35 + k * 0.65; // snap, then the grip tightens
        Vec3 d = to.subtract(from);
        Vec3 c1 = from.add(d.scale(0.25)).add(0, 1.1, 0);
        Vec3 c2 = to.subtract(d.scale(0.2)).add(0, 0.8, 0);
        return EndingScript.bezier(from, c1, c2, to, k);
    }

    /** Thrown things: a fast arc. */
    public static Vec3 throwPath(Vec3 from, Vec3 to, double s) {
        double k = Mth.clamp(s, 0, 1);
        // k' = 1 − 0.4(1−k)² − 0.6(1−k) runs from 0 to 1 with slope 1.4 at the start and 0.6 at
        // the end; k = 0.5 gives 0.6. Both control points are measured from `from`, at 33% and 70%
        // of the way.
        k = 1 - (1 - k) * (1 - k) * 0.4 - (1 - k) * 0.6; // ease-out-heavy: hard fling, slow arrival
        Vec3 d = to.subtract(from);
        Vec3 c1 = from.add(d.scale(0.33)).add(0, 0.7, 0);
        Vec3 c2 = from.add(d.scale(0.7)).add(0, 0.45, 0);
        return EndingScript.bezier(from, c1, c2, to, k);
    }

    // ----- meters -----------------------------------------------------------

    /** Rift blackness: 0 shut, 1 wide; shudders open at R_OPEN, slams shut from R_CLOSE to R_SLAM. */
    public static double riftOpen(double t) {
        // The value is 0 outside ticks 399–484. From 399 to 425 it follows a cubic ease-out plus a
        // sine bump that fades with (1−k). At tick 412, k = 0.5 gives 0.875 + 0.06 = 0.935. The
        // bump briefly pushes it just past 1, and the cap is 1.12. From 425 to 472 it stays at
        // exactly 1.
        if (t < R_OPEN || t > R_SLAM) return 0;
        if (t < R_CLOSE) {
            double k = unit(t, R_OPEN, 425);
            return Math.min(1.12, 1 - Math.pow(1 - k, 3) + 0.12 * Math.sin(k * Math.PI) * (1 - k));
        }
        // Closing is 1 − k³ over ticks 472–484; tick 478 gives 0.875, and it reaches 0 at the
        // slam.
        double k = unit(t, R_CLOSE, R_SLAM);
        return 1 - k * k * k;
    }

    /**
     * Camera sway per axis: slow sines of about 0.02 blocks always play, and faster sines scaled
     * by k add the shake. So even k = 0 leaves a small drift.
     */
    private static Vec3 jig(double t, double k) {
        return new Vec3(
                Math.sin(t * 0.051) * 0.025 + Math.sin(t * 1.9) * 0.03 * k,
                Math.sin(t * 0.037 + 1.0) * 0.018 + Math.sin(t * 2.3 + 2) * 0.025 * k,
                Math.sin(t * 0.043 + 2) * 0.025 + Math.sin(t * 1.7 + 4) * 0.03 * k);
    }

    /**
     * The pulses add together. In reclaim, the rift pulse starts 2 ticks before R_OPEN, so it
     * opens above 0.6 (about 0.66 at tick 398) and decays with a 10-tick constant until R_THROW.
     * The slam pulse of 1.4 decays with a 7-tick constant for 40 ticks.
     */
    private static double shake(int script, double t) {
        double k = 0;
        if (script == RECLAIM) {
            if (t > R_OPEN - 2 && t < R_THROW - 1) k += 0.6 * Math.exp(-(t - R_OPEN) / 10);
            if (t > R_SLAM - 1 && t < R_SLAM + 40) k += 1.4 * Math.exp(-(t - R_SLAM) / 7);
            // The pull tremor ramps from 0 at R_PULL to 0.15 at R_CAUGHT. Past the catch, unit is
            // 1 and the factor jumps to 3·exp(...), so 0.45 at tick 94 and about 0.17 at 97, until
            // it stops at tick 104.
            if (t > R_PULL && t < R_PULL + 38) k += 0.15 * unit(t, R_PULL, R_CAUGHT) * (t < R_CAUGHT ? 1 : Math.exp(-(t - R_CAUGHT) / 3) * 3);
        } else {
            // The recipe script has a single pulse: 0.25 at the burn, with an 8-tick decay,
            // lasting up to 30 ticks.
            if (t > P_BURN - 1 && t < P_BURN + 30) k += 0.25 * Math.exp(-(t - (P_BURN - 0)) / 8);
        }
        return k;
    }

    // ----- camera -----------------------------------------------------------

    private static EndingScript.Shot shot(Vec3 eye, Vec3 look, int id) {
        // Shot numbers 1–7 are passed on as 201–207.
        return new EndingScript.Shot(eye, look, 200 + id);
    }

    public static EndingScript.Shot camera(Anchors a, double t) {
        Vec3 p = a.player, w = a.watcher, d = a.dir, s = a.side;
        Vec3 up = new Vec3(0, 1, 0);
        // Shake is applied only to the eye position and never to the look target, so the framing
        // wobbles around a steady subject.
        Vec3 jig = jig(t, shake(a.script, t));
        Vec3 mid = p.lerp(w, 0.5);
        Vec3 head = w.add(0, 2.25, 0);

        if (a.script == RECIPE) {
            // The first recipe segment divides by 64 directly; ease clamps, so t below 0 simply
            // holds the opening pose.
            if (t < P_LIFT - 2) {
                double k = ease(t / (P_LIFT - 2));
                Vec3 eye = p.add(0, 1.8, 0).subtract(d.scale(1.55 - 0.35 * k)).add(s.scale(0.55));
                return shot(eye.add(jig), w.add(0, 1.85, 0), 1);
            }
            if (t < P_BURN + 2) {
                double k = ease(unit(t, P_LIFT - 2, P_BURN + 2));
                Vec3 eye = mid.add(s.scale(2.8 - 0.3 * k)).subtract(d.scale(0.2)).add(0, 1.5 + 0.15 * k, 0);
                // The look point slides from the rift toward the held item: 30% of the way at k =
                // 0 and 90% at k = 1.
                Vec3 look = a.rift.add(0, 0.4, 0).lerp(a.holdAt(), 0.3 + 0.6 * k);
                return shot(eye.add(jig), look, 2);
            }
            if (t < P_GLARE + 6) {
                double k = ease(unit(t, P_BURN + 2, P_GLARE + 6));
                Vec3 eye = w.subtract(d.scale(1.6 - 0.25 * k)).add(s.scale(0.5)).add(0, 1.85, 0);
                return shot(eye.add(jig), a.holdAt().lerp(head, 0.15 + 0.35 * k), 3);
            }
            // The final segment ends at P_END, and unit clamps past it, so later ticks freeze on
            // the k = 1 framing.
            double k = ease(unit(t, P_GLARE + 6, P_END));
            Vec3 eye = p.add(0, 1.8, 0).subtract(d.scale(1.6 + 0.2 * k)).add(s.scale(0.55));
            return shot(eye.add(jig), w.add(0, 1.9, 0), 4);
        }

        if (t < R_REACH - 4) {
            double k = ease(t / (R_REACH - 4));
            Vec3 eye = p.add(0, 1.78, 0).subtract(d.scale(1.75 - 0.35 * k)).add(s.scale(0.6));
            return shot(eye.add(jig), w.add(0, 1.95, 0), 1);
        }
        // The 118 and 224 boundaries here are literal values, so changing the R_ timings does not
        // move these two cuts.
        if (t < 118) {
            double k = ease(unit(t, R_REACH - 4, 118));
            Vec3 eye = mid.add(s.scale(5.3 - 0.6 * k)).subtract(d.scale(0.35)).add(0, 1.5, 0);
            return shot(eye.add(jig), mid.add(0, 1.55, 0).add(d.scale(0.25 * k)), 2);
        }
        if (t < 224) {
            double k = ease(unit(t, 118, 224));
            Vec3 eye = p.add(d.scale(1.1 + 0.3 * k)).subtract(s.scale(1.3)).add(0, 1.45 + 0.1 * k, 0);
            return shot(eye.add(jig), a.holdAt().lerp(head, 0.25 + 0.3 * k), 3);
        }
        if (t < R_EYES - 4) {
            // Close-up on the Watcher's head.
            double k = ease(unit(t, 224, R_EYES - 4));
            // Subtracting dir keeps the eye on the player's side of the Watcher, and it dollies in
            // from 2.05 to 1.5 blocks.
            Vec3 eye = w.subtract(d.scale(2.05 - 0.55 * k)).add(s.scale(0.3)).add(0, 2.12, 0);
            return shot(eye.add(jig), head, 4);
        }
        if (t < R_TEAR) {
            // From above the Watcher, drifting toward the player.
            double k = ease(unit(t, R_EYES - 4, R_TEAR));
            Vec3 eye = w.add(d.scale(1.35)).subtract(s.scale(0.75)).add(0, 2.3, 0);
            // Only 12% of the way toward the player's eye height by the end, so the shot stays
            // above the Watcher.
            eye = eye.lerp(p.add(0, 1.7, 0), 0.12 * k);
            return shot(eye.add(jig), p.add(0, 1.5, 0), 5);
        }
        if (t < R_TURN - 2) {
            // Wide side view between the Watcher and the rift.
            double k = ease(unit(t, R_TEAR, R_TURN - 2));
            Vec3 eye = mid.add(s.scale(3.3 + 0.4 * k)).subtract(d.scale(0.6 + 0.4 * k)).add(0, 1.8 + 0.2 * k, 0);
            Vec3 look = w.add(0, 1.9, 0).lerp(a.rift, 0.5);
            return shot(eye.add(jig), look, 6);
        }
        // Behind the player, looking at the Watcher.
        double k = ease(unit(t, R_TURN - 2, R_END));
        Vec3 eye = p.subtract(d.scale(2.3 + 0.3 * k)).add(s.scale(0.9)).add(0, 1.95, 0);
        return shot(eye.add(jig), w.add(0, 1.75, 0), 7);
    }

    // ----- overlays ---------------------------------------------------------

    public static float white(int script, double t) {
        // Two flashes, with no white in the recipe script: 0.22 fading linearly over ticks
        // 468–478, then 0.55 fading quadratically over ticks 484–506. They never overlap, so the
        // sum stays at most 0.55.
        if (script != RECLAIM) return 0;
        float k = 0;
        if (t >= R_SWALLOW && t < R_SWALLOW + 10) k += (float) (0.22 * (1 - unit(t, R_SWALLOW, R_SWALLOW + 10)));
        if (t >= R_SLAM && t < R_SLAM + 22) {
            double u = 1 - unit(t, R_SLAM, R_SLAM + 22);
            k += (float) (0.55 * u * u);
        }
        return Math.min(1f, k);
    }

    public static float black(int script, double t) {
        int end = end(script);
        // The scene fades in from full black over the first 10 ticks. The last 12 ticks darken
        // only to 0.6 (reclaim 528–540), and the value holds at 0.6 after the end.
        if (t < 10) return (float) (1 - ease(t / 10));
        if (t > end - 12) return (float) ease((t - (end - 12)) / 12) * 0.6f;
        return 0;
    }

    public static float bars(int script, double t) {
        int out = script == RECIPE ? P_BARS_OUT : R_BARS_OUT;
        // The bars ease in over the first 14 ticks and ease out from BARS_OUT to the script end:
        // reclaim 522–540, recipe 222–240.
        return (float) (ease(t / 14) * (1 - ease(unit(t, out, end(script)))));
    }

    // ----- dialogue ---------------------------------------------------------

    public static final OmniScript.Caption[] RECLAIM_WORDS = new OmniScript.Caption[] {
            new OmniScript.Caption(8, 50, "wait", 0),
            new OmniScript.Caption(60, 108, "take", 0),
            new OmniScript.Caption(120, 220, "fair", 0),
            new OmniScript.Caption(228, 330, "see", 0),
            new OmniScript.Caption(338, 390, "thoughts", 0),
            new OmniScript.Caption(404, 484, "future", 0)
    };

    /**
     * The entries run in rising order of their first number, and every number stays below P_END.
     */
    public static final OmniScript.Caption[] RECIPE_WORDS = new OmniScript.Caption[] {
            new OmniScript.Caption(12, 62, "persistent", 0),
            new OmniScript.Caption(70, 124, "too", 0),
            new OmniScript.Caption(134, 200, "never", 0)
    };

    /**
     * As with end(), any id other than RECIPE falls back to the reclaim set.
     */
    public static OmniScript.Caption[] words(int script) {
        return script == RECIPE ? RECIPE_WORDS : RECLAIM_WORDS;
    }

    public static String prefix(int script) {
        return script == RECIPE ? "cutscene.zensalio.recipe." : "cutscene.zensalio.reclaim.";
    }
}
