package net.zensalio.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Stateless timing and geometry for the ending. Every function depends only on the tick t and the
 * anchors, so callers asking for the same t get the same numbers.
 */
public final class EndingScript {

    /** Script ids: the full ending, or the late one that starts part way in. */
    public static final int FULL = 1;
    public static final int LATE = 2;

    /** Tick offsets of the scripted beats. */
    public static final int LAUNCH = 30;   // the missile leaves the pad
    public static final int APEX = 112;    // over the bloom, hung
    public static final int GRAB = 120;    // the lash catches it
    /**
     * The lash starts at GRAB - LASH = 111, the same tick tentacle() first returns points.
     */
    public static final int LASH = 9;      // how long the lash takes to reach
    public static final int SWALLOW = 196; // the grab completes
    public static final int WATCHER_SHOT = 200;
    public static final int WATCHER_BEAM = 214;
    public static final int BOOM = 284;
    public static final int WHITE_IN = 288;
    public static final int WHITE_FULL = 384;
    public static final int SKY = 404;
    public static final int WHITE_OUT = 436;
    public static final int CLEAR = 520;
    /**
     * MUTATE (448) comes before CLEAR (520), so growth starts while the whiteout is still fading.
     */
    public static final int MUTATE = 448;
    public static final int GROWN = 668;
    public static final int ROAR = 700;
    public static final int BARS_OUT = 764;
    public static final int END = 790;

    /** The late script starts its fades from this tick. */
    public static final int LATE_FROM = 380;

    public static final float RISEN_SIZE = 0.55F;
    public static final float MUTANT_SIZE = 5.5F;

    private EndingScript() {}

    /**
     * Geometry computed once from the three anchors, so every system reads the same numbers.
     */
    public static final class Anchors {
        public final Vec3 bloom, rift, watcher;
        public final Vec3 out;   // bloom → rift, flat
        public final Vec3 side;  // horizontal perpendicular of out
        public final Vec3 mouth;
        public final Vec3 hands;
        public final Vec3 wdir;  // watcher → bloom, flat
        public final Vec3 wside;
        public Anchors(Vec3 bloom, Vec3 rift, Vec3 watcher) {
            this.bloom = bloom;
            this.rift = rift;
            this.watcher = watcher;
            Vec3 o = new Vec3(rift.x - bloom.x, 0, rift.z - bloom.z);
            // If rift and bloom share a column, out defaults to +Z so side and the camera cuts
            // stay defined.
            this.out = o.lengthSqr() < 1.0E-4 ? new Vec3(0, 0, 1) : o.normalize();
            // out turned 90 degrees in the x-z plane: (x, z) becomes (-z, x).
            this.side = new Vec3(-out.z, 0, out.x);
            this.mouth = bloom.add(0, -0.825F, 0);
            Vec3 w = new Vec3(bloom.x - watcher.x, 0, bloom.z - watcher.z);
            this.wdir = w.lengthSqr() < 1.0E-4 ? new Vec3(1, 0, 0) : w.normalize();
            this.wside = new Vec3(-wdir.z, 0, wdir.x);
            this.hands = watcher
                    .add(0, 1.8719999999999999, 0)
                    .add(wdir.scale(0.75));
        }
        /** Launch pad, just above the rift. */
        public Vec3 pad() { return rift.add(0, 1.2, 0); }
    }

    /**
     * The watcher's spot: 50 blocks from the bloom, turned 115 degrees from the bloom → rift
     * direction.
     */
    public static Vec3 watcherSpot(Vec3 bloom, Vec3 rift) {
        Vec3 o = new Vec3(rift.x - bloom.x, 0, rift.z - bloom.z);
        o = o.lengthSqr() < 1.0E-4 ? new Vec3(0, 0, 1) : o.normalize();
        double rad = Math.toRadians(115.0);
        // Rotates out by 115 degrees in x-z. For out = (0,0,1): d ≈ (-0.906, 0, -0.423), so the
        // watcher sits about (-45.3, 0, -21.1) from the bloom.
        Vec3 d = new Vec3(o.x * Math.cos(rad) - o.z * Math.sin(rad), 0,
                o.x * Math.sin(rad) + o.z * Math.cos(rad));
        return bloom.add(d.scale(50.0));
    }

    // ---------------------------------------------------------------- the shot's path

    /** Shown from {@link #LAUNCH} until just after {@link #SWALLOW}. */
    public static boolean missileShown(double t) { return t >= LAUNCH && t <= SWALLOW + 2; }

    private static Vec3 apex(Anchors a) {
        return a.bloom.add(a.out.scale(6.0)).add(a.side.scale(4.0)).add(0, 64.0, 0);
    }

    private static Vec3 caught(Anchors a) {
        // From apex the catch is 5 blocks back along out, 2 further sideways and 3 lower, covered
        // in the 8 ticks APEX to GRAB.
        return a.bloom.add(a.out.scale(1.0)).add(a.side.scale(6.0)).add(0, 61.0, 0);
    }

    /** Where the missile is at tick t: pad → launch arc → apex → snatched → down into the mouth. */
    public static Vec3 missileAt(Anchors a, double t) {
        Vec3 pad = a.pad();
        if (t <= LAUNCH) return pad;
        if (t <= APEX) {
            // Launch arc, easing out toward the apex.
            double u = (t - LAUNCH) / (double) (APEX - LAUNCH);
            // Ease-out: u = 0.5 gives s = 1 - 0.5^1.7 ≈ 0.69.
            double s = 1.0 - Math.pow(1.0 - u, 1.7);
            Vec3 c1 = pad.add(a.out.scale(16.0)).add(0, 34.0, 0);
            Vec3 c2 = apex(a).add(a.out.scale(20.0)).add(0, 10.0, 0);
            // Ends exactly at apex when t = APEX, where the yank segment begins.
            return bezier(pad, c1, c2, apex(a), s);
        }
        Vec3 g = caught(a);
        if (t <= GRAB) {
            // Yanked sideways to where the lash catches it.
            double u = (t - APEX) / (double) (GRAB - APEX);
            return apex(a).lerp(g, u);
        }
        // Held, then dragged down into the mouth, slowly at first and fast at the end,
        // shaking while it goes.
        double u = Mth.clamp((t - GRAB) / (double) (SWALLOW - GRAB), 0, 1);
        // The first 55% of the time covers only 18% of the path, then a 2.2 power finishes it.
        // Both pieces give 0.18 at u = 0.55. Example: u = 0.775 gives s ≈ 0.36.
        double s = u < 0.55 ? 0.18 * (u / 0.55) : 0.18 + 0.82 * Math.pow((u - 0.55) / 0.45, 2.2);
        // At s = 1 the missile is 4 below the mouth, where tentacle() starts hauling the tip at
        // SWALLOW.
        Vec3 end = a.mouth.add(0, -4.0, 0); // past the lip
        Vec3 c1 = g.add(a.side.scale(6.0)).add(0, 4.0, 0);
        Vec3 c2 = a.mouth.add(a.side.scale(8.0)).add(0, 26.0, 0);
        Vec3 p = bezier(g, c1, c2, end, s);
        // A sharp jerk right after the grab that decays, plus a shake that fades as it goes down.
        double jerk = Math.exp(-(t - GRAB) * 0.25) * 2.5;
        // The shake is 0.8 at the catch point and fades to 0 at the end.
        double chew = (1.0 - s) * 0.8;
        return p.add(a.side.scale(Math.sin(t * 0.9) * (jerk + chew)))
                .add(0, Math.sin(t * 1.3 + 1.0) * (jerk + chew) * 0.6, 0);
    }

    /** Unit direction of the missile's nose. Straight up on the pad. */
    public static Vec3 missileHeading(Anchors a, double t) {
        // Before LAUNCH + 0.5 the sample below would read the pad, so the nose points straight up.
        if (t < LAUNCH + 0.5) return new Vec3(0, 1, 0);
        if (t > GRAB) {
            // After the grab the nose points at the mouth, with a fading sideways waggle.
            Vec3 d = a.mouth.subtract(missileAt(a, t));
            // The waggle starts at 0.4 and fades to none 60 ticks after GRAB.
            double sw = Math.sin(t * 0.7) * 0.4 * Math.max(0, 1.0 - (t - GRAB) / 60.0);
            Vec3 h = d.lengthSqr() < 1.0E-4 ? new Vec3(0, -1, 0) : d.normalize();
            return h.add(a.side.scale(sw)).normalize();
        }
        // Central difference over one tick of the path.
        Vec3 d = missileAt(a, t + 0.5).subtract(missileAt(a, t - 0.5));
        return d.lengthSqr() < 1.0E-6 ? new Vec3(0, 1, 0) : d.normalize();
    }

    // ---------------------------------------------------------------- the lash

    /** The lash as a chain of joint points, base (0) to tip (n); null while it isn't out. */
    public static Vec3[] tentacle(Anchors a, double t, int n) {
        if (t < 111.0 || t > 202.0) return null;
        double reach = lashReach(t);
        Vec3 root = a.mouth.add(0, -6.0, 0); // from below the throat
        Vec3 lip = a.mouth.add(a.side.scale(2.5)).add(0, 3.0, 0);
        // Before the grab the tip reaches from root toward the catch point by lashReach; after it,
        // the tip rides the missile.
        Vec3 tip = t >= GRAB ? missileAt(a, t) : root.lerp(missileAt(a, GRAB), reach);
        // After SWALLOW the tip sinks one block per tick below the missile's end point.
        if (t > SWALLOW) tip = a.mouth.add(0, -4.0 - (t - SWALLOW), 0); // hauled under
        // The arc comes out of the mouth and away; at full reach it stretches straighter.
        Vec3 mid = lip.lerp(tip, 0.55)
                .add(a.side.scale(9.0 * (1.0 - reach * 0.6)))
                .add(a.out.scale(3.0))
                .add(0, 6.0 * (1.0 - reach), 0);
        // n must be at least 1. With n = 0, s is 0/0. The array holds n + 1 points.
        Vec3[] pts = new Vec3[n + 1];
        for (int i = 0; i <= n; i++) {
            double s = i / (double) n;
            pts[i] = bezier(root, lip, mid, tip, s);
        }
        return pts;
    }

    /** How far the lash has reached, 0..1 — a fast cubic ease-out ending at {@link #GRAB}. */
    public static double lashReach(double t) {
        // u runs 0 at t = 111 to 1 at t = 120. Example: t = 114 gives reach = 1 - (2/3)^3 ≈ 0.70.
        double u = Mth.clamp((t - (GRAB - LASH)) / (double) LASH, 0, 1);
        return 1.0 - (1.0 - u) * (1.0 - u) * (1.0 - u);
    }

    // ---------------------------------------------------------------- the camera

    /** One camera cut: eye, look-at and an id. */
    public static final class Shot {
        public final Vec3 eye, look;
        public final int id;
        Shot(Vec3 eye, Vec3 look, int id) { this.eye = eye; this.look = look; this.id = id; }
        public float yaw() {
            // Entity yaw: looking toward +Z is 0, toward +X is -90.
            return (float) Math.toDegrees(Math.atan2(-(look.x - eye.x), look.z - eye.z));
        }
        public float pitch() {
            double dx = look.x - eye.x, dz = look.z - eye.z;
            // Negated, so looking up gives negative pitch.
            return (float) -Math.toDegrees(Math.atan2(look.y - eye.y, Math.sqrt(dx * dx + dz * dz)));
        }
    }

    private static double ease(double x) {
        x = Mth.clamp(x, 0, 1);
        return x * x * (3.0 - 2.0 * x); // smoothstep
    }

    /**
     * The exit direction: whichever of two fixed headings (194.7° or 334.2°) lies closer to the
     * bloom → rift direction.
     */
    public static Vec3 clearWay(Anchors a) {
        double from = Math.toDegrees(Math.atan2(a.out.z, a.out.x));
        double best = 334.2; // = -25.8
        // wrapDegrees gives the shortest signed gap. A tie keeps 334.2. Both angles use the same
        // atan2(z, x) frame as the returned vector.
        if (Math.abs(Mth.wrapDegrees(from - 194.7)) < Math.abs(Mth.wrapDegrees(from - 334.2))) best = 194.7;
        double r = Math.toRadians(best);
        return new Vec3(Math.cos(r), 0, Math.sin(r));
    }

    public static Shot camera(Anchors a, double t) {
        Vec3 b = a.bloom;
        if (t < 54) { // close on the rift, drifting in, then following the launch
            double k = t / 54.0;
            Vec3 eye = a.rift.add(a.out.scale(15.0 - 2.5 * k)).add(a.side.scale(6.5)).add(0, 1.8, 0);
            Vec3 riftLook = a.rift.add(0, 3.0, 0);
            // Zero until LAUNCH, since ease clamps, and full 16 ticks later.
            double follow = ease((t - (double) LAUNCH) / 16.0);
            Vec3 look = riftLook.lerp(missileAt(a, t), follow * 0.85);
            return new Shot(eye, look, 1);
        }
        if (t < GRAB) { // wide, tracking the rise
            double k = (t - 54.0) / (GRAB - 54.0);
            Vec3 eye = b.add(a.out.scale(46)).add(a.side.scale(-26)).add(0, 6.0 + 8.0 * k, 0);
            Vec3 look = missileAt(a, t).lerp(b.add(0, 8.0, 0), 0.42);
            return new Shot(eye, look, 2);
        }
        if (t < WATCHER_SHOT) { // the snatch, from the side
            double k = (t - GRAB) / (double) (WATCHER_SHOT - GRAB);
            Vec3 eye = b.add(a.side.scale(40 - 8.0 * k)).add(a.out.scale(8)).add(0, 30.0 - 8.0 * k, 0);
            // The look target freezes on the missile's last position once it is swallowed.
            Vec3 look = missileAt(a, Math.min(t, SWALLOW)).lerp(a.mouth, 0.45 + 0.4 * ease(k));
            return new Shot(eye, look, 3);
        }
        if (t < BOOM) { // over the watcher's shoulder
            double k = (t - WATCHER_SHOT) / (double) (BOOM - WATCHER_SHOT);
            Vec3 eye = a.watcher.subtract(a.wdir.scale(5.5 - 1.5 * k))
                    .add(a.wside.scale(1.9)).add(0, 1.5 + 0.3 * k, 0);
            Vec3 look = a.hands.add(a.wdir.scale(30)).add(0, -2, 0);
            return new Shot(eye, look, 4);
        }
        if (t < BOOM + 110) { // the blast: shaking, tilting up
            double k = (t - BOOM) / 110.0;
            double shake = Math.max(0, 1.0 - (t - BOOM) / 40.0) * 0.18;
            Vec3 jig = new Vec3(Math.sin(t * 2.3) * shake, Math.sin(t * 3.1 + 1.0) * shake,
                    Math.sin(t * 2.7 + 2.0) * shake);
            Vec3 eye = b.add(a.out.scale(58)).add(a.side.scale(-26)).add(0, 18, 0).add(jig);
            Vec3 look = b.add(0, 12 + 26.0 * ease(k), 0);
            return new Shot(eye, look, 5);
        }
        Vec3 way = clearWay(a);
        Vec3 across = new Vec3(-way.z, 0, way.x);
        // From BOOM + 110 (394) until MUTATE, g stays 0, so this cut holds still until growth
        // begins.
        if (t < ROAR) { // pulling back along the clear way while it grows
            double g = ease((t - MUTATE) / (double) (GROWN - MUTATE));
            Vec3 eye = b.add(way.scale(46 + 78.0 * g)).add(across.scale(4)).add(0, 5 + 7.0 * g, 0);
            Vec3 look = b.add(0, 12.0 + 58.0 * g, 0);
            return new Shot(eye, look, 6);
        }
        double k = ease((t - ROAR) / (double) (END - ROAR)); // high final shot, looking down
        Vec3 eye = b.add(way.scale(64 + 6.0 * k)).add(0, 92 + 12.0 * k, 0);
        Vec3 look = b.add(way.scale(-4)).add(0, -32 + 10.0 * k, 0);
        return new Shot(eye, look, 7);
    }

    // ---------------------------------------------------------------- the wash

    /** Whiteout strength 0..1 for tick t. */
    public static float white(double t) {
        if (t < WHITE_IN || t > CLEAR) return 0;
        // Quadratic ramp-in over 96 ticks, slow at first.
        if (t < WHITE_FULL) { double u = (t - WHITE_IN) / (double) (WHITE_FULL - WHITE_IN); return (float) (u * u); }
        if (t < WHITE_OUT) return 1;
        return (float) (1.0 - ease((t - WHITE_OUT) / (double) (CLEAR - WHITE_OUT)));
    }

    /** Blackout strength for the chosen script: fades in from black at its start, partly out at the end. */
    public static float black(double t, int script) {
        double from = (script == LATE) ? LATE_FROM : 0;
        // Full black before the script's start, cleared 14 ticks after it. The late script begins
        // at tick 380.
        if (t < from + 14) return (float) (1.0 - ease((t - from) / 14.0));
        // Over the last 8 ticks the screen darkens to 0.6, never full black.
        if (t > END - 8) return (float) ease((t - (END - 8)) / 8.0) * 0.6f;
        return 0;
    }

    /** Cinematic-bar height 0..1 for the chosen script. */
    public static float bars(double t, int script) {
        double from = (script == LATE) ? LATE_FROM : 0;
        // Bars slide in over 16 ticks from the start and out over the last 26. The two eases
        // multiply.
        return (float) (ease((t - from) / 16.0) * (1.0 - ease((t - (END - 26)) / 26.0)));
    }

    public static float growth(double t) {
        // 0 until MUTATE, 1 from GROWN, over 220 ticks.
        return (float) ease((t - MUTATE) / (double) (GROWN - MUTATE));
    }

    public static Vec3 bezier(Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, double u) {
        // Cubic Bernstein form. u = 0 gives p0 and u = 1 gives p3. The curve bends toward p1 and
        // p2 but generally misses them.
        double r = 1.0 - u;
        return p0.scale(r * r * r)
                .add(p1.scale(3.0 * r * r * u))
                .add(p2.scale(3.0 * r * u * u))
                .add(p3.scale(u * u * u));
    }
}
