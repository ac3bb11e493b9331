package net.zensalio.client.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.zensalio.client.CreepyRenderState;
import net.zensalio.client.beast.BeastRenderState;

/**
 * Base for the {@link RigModel}-driven beasts. Setup reads the bone tree once and
 * sorts bones by name: limbs that can flex, {@code x_} detail bones that are hidden
 * at a distance, and every bone for the shared death throes.
 *
 * <p>On death it plays the throes: random limbs jerk, the chest shudders, the jaw
 * opens, the chest swells and empties, and finally the creature comes apart bone by
 * bone.</p>
 */
public abstract class BeastAnimator extends CreatureAnimator {

    /** Name prefixes that mark a limb worth animating. */
    private static final String[] LIMBS = {
            "leg_", "shin_", "arm_", "forearm_", "hand_", "wing", "tentacle",
            "tail", "fin", "x_leg_", "flipper", "ear_", "foot_", "toe_", "paw_"
    };

    /** Detail bones, hidden when the beast is far away. */
    private List<ModelPart> detail;
    /**
     * Each bone once, even if more than one prefix matches. The order feeds the per-limb hash in
     * the throes, so reordering LIMBS changes which limbs jerk.
     */
    private final List<ModelPart> limbs = new ArrayList<>();

    /** Every bone except the rig root, for throes that don't care which part it is. */
    private ModelPart[] all;
    /** Whether each of those is a leaf — a piece that can let go on its own. */
    private boolean[] leaf;

    /** The throat/jaw bone, if there is one. */
    private ModelPart throat;
    /** The body or torso, for whatever shudders. */
    private ModelPart chest;

    @Override
    protected final void setup() {
        detail = m.bonesStartingWith("x_");
        for (String prefix : LIMBS) {
            for (ModelPart p : m.bonesStartingWith(prefix)) {
                if (!limbs.contains(p)) limbs.add(p);
            }
        }

        // Index every real bone once, and note which of them are leaves; the
        // break-up at the end of the throes lets leaves go more readily.
        ModelPart rig = m.opt("rig");
        List<ModelPart> parts = new ArrayList<>();
        // The empty prefix matches every bone; the rig root is left out so the break-up never
        // hides or shifts the whole model at once.
        for (ModelPart p : m.bonesStartingWith("")) if (p != rig) parts.add(p);
        all = parts.toArray(new ModelPart[0]);
        leaf = new boolean[all.length];
        // A bone with nothing under it counts as a leaf.
        for (int i = 0; i < all.length; i++) leaf[i] = all[i].getAllParts().size() <= 1;

        throat = m.opt("jaw");
        // Prefers body over torso; stays null when the model has neither.
        chest = m.opt("body") != null ? m.opt("body") : m.opt("torso");

        setupBeast();
    }

    /** Finds the beast-specific bones; called at the end of the shared setup. */
    protected abstract void setupBeast();

    /**
     * Runs before the throes and the far-away hiding, so both land on top of its pose.
     */
    protected abstract void animateBeast(BeastRenderState s, float yaw, float pitch);

    /** Keys the pose blend on the current action and which animation slots are active. */
    @Override
    protected int moveKey(CreepyRenderState state) {
        if (state instanceof BeastRenderState s) {
            // Dying gets its own key.
            if (s.death > 0f || s.vanillaDeath > 0f) return -2;
            // One bit per active animation slot.
            int mask = 0;
            for (int i = 0; i < s.anim.length; i++) if (s.anim[i] >= 0f) mask |= 1 << i;
            // Nine low bits hold the mask, so the key stays distinct per action only up to nine
            // slots. Example: action 2 with slots 0 and 3 active gives 2 * 512 + 9 = 1033.
            return s.action * 512 + mask;
        }
        return super.moveKey(state);
    }

    /** True for the walking beasts; fliers, swimmers and bosses are not grounded. */
    @Override
    protected boolean grounded() {
        // Grouping goes by the enclosing class; a top-level subclass has none and counts as
        // grounded.
        Class<?> group = getClass().getEnclosingClass();
        return group != Fliers.class && group != Aquatics.class && group != Bosses.class;
    }

    /**
     * A living beast on the ground plants its feet by how much it walks, unless an
     * animation slot is playing.
     */
    @Override
    protected float plantWeight(CreepyRenderState state) {
        if (state instanceof BeastRenderState s) {
            if (s.death > 0f || !s.onGround) return 0f;
            for (float a : s.anim) if (a >= 0f) return 0f;
            return walkAmount(s);
        }
        return 0f;
    }

    /** A dying beast is not lifted out of the ground. */
    @Override
    protected boolean liftsOutOfGround(CreepyRenderState state) {
        return !(state instanceof BeastRenderState s) || s.death <= 0f;
    }

    /** Whether the shared death throes play; true by default. */
    protected boolean throes() { return true; }

    // ─────────────────────────────────────────────────────────────────── animate

    @Override
    public final void animate(CreepyRenderState state, float yaw, float pitch) {
        if (!(state instanceof BeastRenderState s)) return;
        animateBeast(s, yaw, pitch);
        // vanillaDeath alone changes the move key but not the throes; only death starts them.
        if (s.death > 0f && throes()) deathThroes(s);
        // Far away, hide the detail bones.
        if (s.far) for (ModelPart p : detail) p.visible = false;
    }

    /**
     * The creature coming apart as it dies. Only poses, scales and visibility are
     * changed; no bone is created or removed.
     *
     * <p>In order: random limbs jerk at a slowing rate, the throat opens, the chest
     * swells and empties, and then the bones are hidden or knocked loose one by one.</p>
     */
    private void deathThroes(BeastRenderState s) {
        float d = s.death;

        // ── random limbs jerk, a few at a time, at a slowing rate (skipped when far)
        float sp = phase(d, 10f, 11f) * (1f - phase(d, 12.5f, 18f));
        if (sp > 0.001f && !s.far) {
            float rate = 2.4f - 1.2f * phase(d, 11f, 18f);
            // Running sum of the rate, so the slot counter keeps rising as the rate falls.
            float st = 2.4f * d - (2.4f - rate) * (d - 11f) * 0.5f;
            int slot = (int) st;
            float f = st - slot;
            // Each slot starts with a sharp kick that fades: the curve peaks near f = 0.11 at
            // about 0.57 and is below 0.01 by the end of the slot.
            float jerk = (float) Math.exp(-f * 5f) * Math.min(1f, f * 9f);
            float a = sp * jerk * 0.5f;
            for (int i = 0; i < limbs.size(); i++) {
                if (hash(i * 7.31f + slot * 13.7f + s.seed * 91f) >= 0.38f) continue;
                rot(limbs.get(i), a * (hash(i * 3.1f + slot * 1.7f) - 0.5f) * 2f,
                        0f, a * (hash(i * 5.7f + slot * 2.3f) - 0.5f) * 1.2f);
            }
            if (chest != null && hash(slot * 3.3f + s.seed * 17f) < 0.35f) {
                rot(chest, a * 0.06f, 0f, a * 0.08f * (hash(slot * 9.1f) - 0.5f));
            }
        }

        // ── the throat opens as it cries out ─────────────────────────────────
        if (throat != null) rot(throat, 0.22f * smooth(phase(d, 12f, 18f)), 0f, 0f);

        // ── the chest swells, and empties in the last of it ──────────────────
        if (chest != null) {
            float heave = bump(d, 14.8f, 17.2f) * 0.06f;
            float empty = phase(d, 17f, 18.8f) * 0.04f;
            // Multiplies whatever scale animateBeast left; x takes 60% of the swell and 50% of the
            // emptying.
            chest.yScale *= 1f + heave - empty;
            chest.xScale *= 1f + heave * 0.6f - empty * 0.5f;
        }

        // ── the whole comes apart: leaf bones vanish sooner than inner ones, and
        //    some of the rest are knocked loose. The pick changes a few times a second.
        float brk = phase(d, 16.8f, 20f);
        if (brk > 0f) {
            // The pick follows s.time, not d, so it reshuffles about 1.7 times per time unit.
            int frame = (int) (s.time * 1.7f);
            for (int i = 0; i < all.length; i++) {
                float h = hash(i * 1.37f + frame * 0.917f + s.seed * 53f);
                // At full break-up a leaf vanishes under h = 0.9 and is knocked loose up to 1.05;
                // an inner bone vanishes under 0.3 and is knocked loose up to 0.45.
                float gone = leaf[i] ? brk * 0.9f : brk * 0.3f;
                if (h < gone) all[i].visible = false;
                else if (h < gone + 0.15f * brk) {
                    move(all[i], (hash(i * 1.1f + frame * 2.1f) - 0.5f) * 2.4f * brk,
                            (hash(i * 2.3f + frame) - 0.5f) * 1.6f * brk, 0f);
                }
            }
        }
    }
}
