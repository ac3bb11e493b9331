package net.zensalio.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.util.Mth;

/** Takes over the nausea/portal screen wobble while {@link ShaderCompat} is active: each frame
 *  the player's render-state intensities are read and zeroed so vanilla draws none, and
 *  {@link #angles} gives the wobble to apply instead. */
public final class SwimFx {
    private SwimFx() {}

    private static float strength;   // wobble strength, screen effect scale applied
    private static long seenAt;

    /** Once per frame: take vanilla's wobble so it can't draw. */
    public static void frame(Minecraft mc) {
        if (mc.player == null || !ShaderCompat.active()) {
            strength = 0f;
            return;
        }
        PlayerRenderState st = mc.gameRenderer.gameRenderState().levelRenderState.playerRenderState;
        float k = Math.max(st.nauseaEffectIntensity, st.portalEffectIntensity);
        // The intensities must be read before they are zeroed, or k would always be 0.
        st.nauseaEffectIntensity = 0f;
        st.portalEffectIntensity = 0f;
        // Linear intensity × the option SQUARED: twice the bar = four times the wobble.
        float scale = mc.options.screenEffectScale().get().floatValue();
        // For example, k = 1 with the option at 0.5 gives strength 0.25.
        strength = k * scale * scale;
        seenAt = System.nanoTime();
    }

    /** Is the wobble live this frame? seenAt lets it lapse if frame() stops being called. */
    public static boolean active() {
        // 250_000_000 ns is 250 ms.
        return strength > 0.001f && System.nanoTime() - seenAt < 250_000_000L;
    }

    /** yaw, pitch, roll at {@code time}. */
    public static float[] angles(float time) {
        // Returns zero angles when inactive, so callers can apply the result unconditionally.
        if (!active()) return new float[3];
        float k = FxDraw.smooth(strength);
        // Each angle is a sum of two slow sines at unrelated rates, so the wobble never visibly
        // repeats. At k = 1, |roll| ≤ 9.5.
        float roll = k * (7f * Mth.sin(time * 0.071f) + 2.5f * Mth.sin(time * 0.163f + 1.1f));
        float yaw = k * (4f * Mth.sin(time * 0.047f + 1.3f) + 1.2f * Mth.sin(time * 0.131f + 0.4f));
        float pitch = k * (3f * Mth.sin(time * 0.059f + 0.5f) + 1.0f * Mth.sin(time * 0.149f + 2.2f));
        return new float[]{yaw, pitch, roll};
    }
}
