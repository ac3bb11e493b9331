package net.zensalio.client.model;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.util.Mth;

/**
 * The TV-monitor helmet. The screen is baked as {@link #FRAMES} complete copies, of
 * which only one is drawn at a time: {@link #SNOW} frames of static and one test-card
 * frame.
 *
 * <p>Which frame is shown is decided by a hash of the tick counter rather than stored
 * state. Equal ticks always give equal results, so the pattern stays consistent however
 * the client subdivides a tick.
 */
public class TvHelmetModel extends HumanoidModel<HumanoidRenderState> {

    /** Number of face frames baked into the model. */
    public static final int FRAMES = 8;

    /** Reserved slot for the test card. */
    private static final int FACE = FRAMES - 1;

    /** Number of snow frames baked into the model. */
    private static final int SNOW = FRAMES - 1;

    /** Length in ticks of one window in which the test card may appear. */
    private static final int WINDOW = 120;

    /** How many ticks the test card stays up. */
    private static final int FACE_TICKS = 3;

    private final ModelPart[] frames = new ModelPart[FRAMES];

    public TvHelmetModel(ModelPart root) {
        super(root);
        // Needs children screen_0 to screen_7 under the head. FACE and SNOW are both FRAMES - 1,
        // so indices 0..6 are snow and 7 is the test card.
        for (int i = 0; i < FRAMES; i++) {
            frames[i] = head.getChild("screen_" + i);
        }
    }

    @Override
    public void setupAnim(HumanoidRenderState state) {
        super.setupAnim(state);
        int shown = frameAt(state.ageInTicks);
        // After this loop exactly one frame is visible.
        for (int i = 0; i < FRAMES; i++) {
            frames[i].visible = (i == shown);
        }
    }

    /** lowbias32 finalizer: cheap and spreads consecutive counters well. */
    private static int hash(int x) {
        x ^= x >>> 16;
        x *= 0x7feb352d;
        x ^= x >>> 15;
        x *= 0x846ca68b;
        x ^= x >>> 16;
        return x;
    }

    /**
     * Which snow frame the channel is on. It changes every tick, so the screen
     * keeps crawling, but the same tick always rolls the same one. The offset is
     * re-seeded every SNOW ticks.
     */
    private static int snowBase(int tick) {
        return Math.floorMod(tick * 3 + hash(Math.floorDiv(tick, SNOW) * 31 + 7), SNOW);
    }

    /**
     * Which frame is on at {@code ageInTicks}. In roughly one of every three
     * WINDOW-tick windows the test card is shown for FACE_TICKS ticks at a hashed
     * offset into the window; the rest of the time the snow plays.
     */
    public static int frameAt(float ageInTicks) {
        int tick = Mth.floor(ageInTicks);
        int window = Math.floorDiv(tick, WINDOW);
        // The int multiplication may wrap, which does no harm to a hash seed.
        int h = hash(window * 0x9e3779b9 + 11);
        if (Math.floorMod(h, 3) == 0) {
            // start lies in 0..116, so the three card ticks end by tick 118 and never spill into
            // the next window.
            int start = Math.floorMod(h >>> 8, WINDOW - 3);
            int into = tick - window * WINDOW - start;
            if (into >= 0 && into < FACE_TICKS) return FACE;
        }
        int frame = snowBase(tick);
        // Where the seed changes, don't repeat the previous tick's frame.
        if (Math.floorMod(tick, SNOW) == 0 && frame == snowBase(tick - 1)) {
            frame = (frame + 1) % SNOW;
        }
        return frame;
    }

    /**
     * Brightness of the tube, between 0.8 and 1.0, hashed from the tick counter so
     * it stays the same for the whole tick.
     */
    public static float flicker(float ageInTicks) {
        int h = hash(Mth.floor(ageInTicks) * 0x83 + 3);
        // The low byte, 0..255, maps onto 0.8..1.0. For example 0x80 gives about 0.90.
        return 0.8f + (h & 0xFF) / 255.0f * 0.2f;
    }
}
