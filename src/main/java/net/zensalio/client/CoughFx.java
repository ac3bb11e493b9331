package net.zensalio.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.util.Mth;
import net.zensalio.event.BloodCough;

/**
 * First-person camera shake while the local player is coughing blood. The heaves follow
 * {@link BloodCough#HEAVES}; the shake is scaled by the screen-effect option.
 */
public final class CoughFx {
    private CoughFx() {}

    /**
     * -1 means no cough is in progress; otherwise this holds the game time at which the cough
     * began.
     */
    private static long start = -1L;

    public static void tick(Minecraft mc) {
        LocalPlayer p = mc.player;
        // Clearing on a missing player or level keeps a stale start from carrying into the next
        // world.
        if (p == null || mc.level == null) { start = -1L; return; }
        boolean coughing = p.isAlive() && BloodCough.isCoughing(p);
        // The start latches on the first coughing tick and is kept while coughing continues, so t
        // in angles() counts from onset.
        if (coughing && start < 0) start = mc.level.getGameTime();
        else if (!coughing) start = -1L;
    }

    public static boolean active() { return start >= 0; }

    /**
     * Overall envelope: a smooth fade in over the first 6 ticks and a smooth fade out over the
     * last 10 ticks of {@code total}.
     */
    public static float envelope(float t, float total) {
        // With total 50, the fade-out runs over t 40..50. At t=3, in = smooth(0.5) = 0.5.
        float in  = smooth(Mth.clamp(t / 6.0f, 0.0f, 1.0f));
        float out = 1.0f - smooth(Mth.clamp((t - (total - 10.0f)) / 10.0f, 0.0f, 1.0f));
        return in * out;
    }

    /**
     * Heave curve: for each heave tick, a 3-tick dip just before it, then a 2-tick rise and a
     * 9-tick ease back down.
     */
    public static float heave(float t, int[] heaves) {
        float h = 0;
        for (int hv : heaves) {
            // Relative to a heave at tick hv: the dip spans hv-3..hv, the peak of 1 is at d=2, and
            // the curve is back to 0 at d=11.
            float d = t - hv;
            if (d > -3 && d < 0)        h -= 0.3f * Mth.sin((d + 3) / 3.0f * Mth.PI); // wind-up
            else if (d >= 0 && d < 11)  h += d < 2 ? smooth(d / 2.0f) : 1.0f - smooth((d - 2) / 9.0f);
        }
        return h; // overlapping heaves add
    }

    public static float[] angles(float partial) {
        Minecraft mc = Minecraft.getInstance();
        float[] out = new float[3];
        // All-zero angles mean no shake; this is also the result in third person.
        if (start < 0 || mc.level == null || !mc.options.getCameraType().isFirstPerson()) return out;
        float t = (mc.level.getGameTime() - start) + partial;
        final float total = 50.0f;
        // Two ticks past the 50-tick total gives the fade-out time to reach zero.
        if (t < 0 || t > total + 2) return out;
        float env = envelope(t, total);
        float heave = heave(t, BloodCough.HEAVES);
        float lurch = t < 8 ? Mth.sin(t / 8.0f * Mth.PI) : 0;
        // scaled by the screen-effect option
        float s = 0.5f + 0.5f * mc.options.screenEffectScale().get().floatValue();
        float shudder = Math.max(0, heave) * Mth.sin(t * 3.1f) * 0.8f; // tremor while heaving
        out[0] = (Mth.sin(t * 0.31f) * 1.5f + lurch * 3.0f) * env * s;
        out[1] = (14.0f + 16.0f * heave + shudder) * env * s;
        out[2] = (Mth.sin(t * 0.33f) * 3.0f + lurch * 5.0f) * env * s;
        return out;
    }

    /** True only when the state is the local player's own body seen in first person. */
    public static boolean ownFirstPerson(LivingEntityRenderState state) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        if (p == null || !mc.options.getCameraType().isFirstPerson()) return false;
        if (mc.getCameraEntity() != p) return false;
        // compare the player's interpolated position with the rendered state's position
        float f = state.ageInTicks - Mth.floor(state.ageInTicks);
        double dx = Mth.lerp(f, p.xo, p.getX()) - state.x;
        double dy = Mth.lerp(f, p.yo, p.getY()) - state.y;
        double dz = Mth.lerp(f, p.zo, p.getZ()) - state.z;
        // 0.04 is 0.2 blocks, squared.
        return dx * dx + dy * dy + dz * dz < 0.04;
    }

    /**
     * Smoothstep: 0 maps to 0, 0.5 to 0.5 and 1 to 1. It is meant for inputs in 0..1, which every
     * caller clamps or bounds to.
     */
    private static float smooth(float x) { return x * x * (3 - 2 * x); }
}
