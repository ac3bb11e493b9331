package net.zensalio.entity;

/**
 * Walk-cycle and attack-swing tracker for animation. Fed a position and tick
 * once per tick, it accumulates a stride position and an eased speed that can
 * be interpolated by partial tick.
 */
public final class WalkTrack {
    private double lastX, lastZ;
    /**
     * MIN_VALUE marks "never updated".
     */
    private int lastTick = Integer.MIN_VALUE;
    private float pos, prevPos, speed, prevSpeed;
    private int lastAttacks = Integer.MIN_VALUE;
    /**
     * Far in the past, so no swing shows before the first attack change.
     */
    private int swingStart = -1000;

    public void update(double x, double z, int tick) {
        // A second call in the same tick is ignored.
        if (tick == lastTick)
            return;
        if (lastTick == Integer.MIN_VALUE) {
            lastX = x;
            lastZ = z;
        }
        double dx = x - lastX, dz = z - lastZ;
        float moved = (float) Math.sqrt(dx * dx + dz * dz);
        // Jumps over 3 blocks count as no movement.
        if (moved > 3f)
            moved = 0f; // teleport-sized gap
        prevPos = pos;
        prevSpeed = speed;
        // At 0.25 blocks per tick the speed reaches the cap of 1.
        float target = Math.min(moved * 4f, 1f); // cap so a lunge doesn't sprint the animation
        // Closes 40% of the gap per update.
        speed += (target - speed) * 0.4f; // eased, not snapped
        pos += speed;
        lastX = x;
        lastZ = z;
        lastTick = tick;
    }

    /**
     * The attack swing, 0→1 over {@code length} ticks (8 by default). A changed
     * {@code attacks} count restarts it; outside the swing it returns 0.
     */
    public float swing(int attacks, int tick, float partialTick) {
        return swing(attacks, tick, partialTick, 8);
    }

    public float swing(int attacks, int tick, float partialTick, int length) {
        // The first call only records the count. Each later change restarts the swing.
        if (lastAttacks != Integer.MIN_VALUE && attacks != lastAttacks)
            swingStart = tick;
        lastAttacks = attacks;
        float age = tick + partialTick - swingStart;
        // For example, with length 8 and age 4 this returns 0.5.
        return age >= 0 && age < length ? age / length : 0f;
    }

    public float pos(float partialTick) {
        return prevPos + (pos - prevPos) * partialTick;
    }

    public float speed(float partialTick) {
        return prevSpeed + (speed - prevSpeed) * partialTick;
    }
}
