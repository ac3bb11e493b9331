package net.zensalio.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * The bloom's geometry as pure maths. Nothing here knows what a level is.
 */
public final class BloomShape {
  public static final float MUTANT_LIFT = 0.4f;

  /**
   * burnStart's k*3 % PETALS visits every petal once only while 3 and PETALS share no factor.
   */
  public static final int PETALS = 5;
  /** Ticks a petal takes to burn through. */
  public static final float BURN_FOR = 160;
  public static final float FALL_FOR = 50;

  private BloomShape() {}

  public static float ringR(int mode) {
    // Mode 0 gives 12.6, any other mode 11.25.
    return 9f * (mode != 0 ? 1.25f : 1.4f);
  }

  public static float tentacleThick(int mode) {
    return mode != 0 ? 1f : 1.15f;
  }

  /**
   * How far the petals tip upward for the given aspect.
   */
  public static float lift(double aspect) {
    double baseAngle = 0.54f;
    // The result is an angle divided by 1.35, and callers multiply it back. For aspect 1 or less,
    // this is 0.54 / 1.35 = 0.4, equal to MUTANT_LIFT.
    return (float) (Math.atan(Math.tan(baseAngle) * Math.max(1, aspect)) / 1.35);
  }

  /**
   * The petal's centre line once tipped by {@code lift}. u ∈ [0,1] along the petal, result
   * {forward, up}.
   */
  public static double[] liftedPetal(double u, double aspect) {
    double angle = lift(aspect) * 1.35;
    // 30.4 is 40 - 9.6, the same length as liftedSpan and liftedReach; the height formula must
    // also match their "mid".
    double d = u * 30.4;
    // Height runs from 3.0 at the base (u=0) to -2.3 at the tip (u=1).
    double h = 1.6 * (1 - u) - 3.0 * u * u + 1.4 * (1 - 0.5 * u);
    return new double[] {
        9.6 + d * Math.cos(angle) - h * Math.sin(angle),
        d * Math.sin(angle) + h * Math.cos(angle)};
  }

  /**
   * Lowest and highest point of the tipped petal over horizontal position x, padded by half a
   * block, as {low, high}; null if the petal does not pass over x.
   */
  public static double[] liftedSpan(double x, double aspect) {
    double angle = lift(aspect) * 1.35;
    double ca = Math.cos(angle), sa = Math.sin(angle);
    double r0 = 9.6, len = 40.0 - r0;
    double lo = Double.MAX_VALUE, hi = -Double.MAX_VALUE;
    boolean any = false;
    for (int i = 0; i <= 48; i++) {
      double u = i / 48.0, d = u * len;
      double mid = 1.6 * (1 - u) - 3.0 * u * u + 1.4 * (1 - 0.5 * u); // mid along the petal
      double edge = 1.6 * (1 - u) - 3.0 * u * u + 1.6 * u;
      double thick = 3.2 * (1 - u) + 0.7;
      double xm = r0 + d * ca - mid * sa; // horizontal position of this slice
      // Slices lie about 0.63 apart, so allowing a spacing plus 0.6 means an x between two slices
      // still matches one.
      if (Math.abs(xm - x) > len / 48.0 + 0.6) continue; // slice not over x
      lo = Math.min(lo, d * sa + (Math.min(mid, edge) - thick) * ca);
      hi = Math.max(hi, d * sa + Math.max(mid, edge) * ca);
      any = true;
    }
    return any ? new double[] {lo - 0.5, hi + 0.5} : null;
  }

  /**
   * Outermost horizontal reach and highest point of the tipped petal, padded, as {out, up}.
   * Scans every slice along the petal rather than only the tip.
   */
  public static double[] liftedReach(double aspect) {
    double angle = lift(aspect) * 1.35;
    double ca = Math.cos(angle), sa = Math.sin(angle);
    double r0 = 9.6, len = 40.0 - r0;
    double out = 0, up = 0;
    for (int i = 0; i <= 48; i++) {
      double u = i / 48.0, d = u * len;
      double mid = 1.6 * (1 - u) - 3.0 * u * u + 1.4 * (1 - 0.5 * u); // mid along the petal
      double edge = 1.6 * (1 - u) - 3.0 * u * u + 1.6 * u;
      double xm = r0 + d * ca - mid * sa; // horizontal position of this slice
      // Counts the half-width sideways as well, so the reach covers the petal's widest corner, not
      // just its centre line.
      out = Math.max(out, Math.hypot(xm, petalHalf(u)));
      up = Math.max(up, d * sa + Math.max(mid, edge) * ca);
    }
    return new double[] {out + 0.6, up + 0.5};
  }

  /** Horizontal half-width of the petal silhouette at parameter u. */
  static double petalHalf(double u) {
    double w = 15.5;
    if (u < 0.55) {
      double x = u / 0.55;
      // 8.525 at u=0 and 15.5 at u=0.55, where the taper picks up continuously; 3.1 at the tip.
      return w * (0.55 + 0.45 * x * x * (3 - 2 * x)); // smoothstep up to u=0.55
    }
    double t = (u - 0.55) / 0.45;
    return w * Math.sqrt(Math.max(0, 1 - t * t * 0.96)); // elliptical taper to the tip
  }

  /** Angle of petal k around the centre. */
  public static float petalAngle(int k) {
    // Gap angles use the same 0.2 offset; changing one without the other misaligns gaps and
    // petals.
    return k * (float) (2 * Math.PI) / PETALS + 0.2f;
  }

  /**
   * Angle of gap g, halfway between petals g and g+1 around the ring.
   */
  public static float gapAngle(int g) {
    return (g + 0.5f) * (float) (2 * Math.PI) / PETALS + 0.2f;
  }

  /** The gap facing a world position, measured around the centre c. */
  public static int gapToward(Vec3 c, BlockPos toward) {
    double a = Math.atan2(toward.getZ() + 0.5 - c.z, toward.getX() + 0.5 - c.x);
    int best = 0;
    double bestD = Double.MAX_VALUE;
    for (int g = 0; g < PETALS; g++) {
      // Wraps the difference into [-π, π], so angles either side of ±π compare correctly.
      double d = Math.abs(Math.atan2(
          Math.sin(a - gapAngle(g)), Math.cos(a - gapAngle(g))));
      if (d < bestD) {
        bestD = d;
        best = g;
      }
    }
    return best;
  }

  /** Whether petal k is one of the two petals on either side of gap g. */
  public static boolean tornAt(int k, int g) {
    // Wraps, so gap 4 borders petals 4 and 0.
    return k == g || k == (g + 1) % PETALS;
  }

  /**
   * Burn progress from 0 to 1 of petal {@code k} at time {@code t}, with staggered start times.
   */
  public static float petalBurn(int k, float t) {
    return Math.max(0, Math.min(1, (t - burnStart(k)) / BURN_FOR));
  }

  public static float burnStart(int k) {
    // Starts are 30, 240, 100, 310 and 170 for petals 0 to 4. Petals ignite in the order 0, 2, 4,
    // 1, 3, and the last finishes at tick 470.
    return 30 + (k * 3 % PETALS) * 70f;
  }

  /** A double-pulse heartbeat with a 32-tick period. */
  public static float heartbeat(float age) {
    // Peaks near tick 1.6 and tick 6.4 of each 32-tick beat, the second at 0.7 strength.
    float t = (age % 32) / 32;
    return (float) (Math.exp(-Math.pow((t - 0.05f) / 0.04f, 2))
        + 0.7 * Math.exp(-Math.pow((t - 0.2f) / 0.05f, 2)));
  }
}
