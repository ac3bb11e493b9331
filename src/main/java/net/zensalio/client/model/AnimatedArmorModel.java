package net.zensalio.client.model;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.util.Mth;
import net.zensalio.client.MothWings;

/**
 * Reusable player-sized model that gives every part of an armor suit its own
 * motion. The motion of each part comes from the suit's animation table
 * (ArmorMeshes.anims), so the same model class serves every suit.
 */
public class AnimatedArmorModel extends HumanoidModel<HumanoidRenderState> {

    /**
     * Parallel to parts: entry i animates parts[i], and a name the lookup cannot resolve leaves a
     * null slot that setupAnim skips.
     */
    private final ArmorAnim[] anims;
    private final ModelPart[] parts;
    private final Map<String, ModelPart> byName = new HashMap<>();
    /**
     * Child name to parent name. A part with no entry ends the chain that translateTo walks.
     */
    private final Map<String, String> parents = new HashMap<>();

    public AnimatedArmorModel(ModelPart root, String id) {
        super(root);
        Function<String, ModelPart> look = root.createPartLookup();
        this.anims = ArmorMeshes.anims(id);
        this.parts = new ModelPart[anims.length];
        for (int i = 0; i < anims.length; i++) parts[i] = look.apply(anims[i].part());
        for (String[] e : ArmorMeshes.tree(id)) {
            parents.put(e[0], e[1]);
            ModelPart p = look.apply(e[0]);
            // The parent link is kept even when the part is absent, so translateTo for that chain
            // returns false.
            if (p != null) byName.put(e[0], p);
        }
        // The six core parts always get an entry, possibly null, and has() treats a null entry as
        // absent.
        for (String core : new String[]{"head", "body", "right_arm", "left_arm", "right_leg", "left_leg"})
            byName.put(core, look.apply(core));
    }

    @Override
    public void setupAnim(HumanoidRenderState s) {
        super.setupAnim(s); // base humanoid pose first; our rotations ride on top
        float ticks = s.ageInTicks;
        float pos = s.walkAnimationPos;
        // Capped at 1 so sprinting cannot push any amplitude past its walking maximum.
        float spd = Math.min(1.0f, s.walkAnimationSpeed);
        boolean hurt = s.hasRedOverlay;

        for (int i = 0; i < anims.length; i++) {
            ModelPart p = parts[i];
            if (p == null) continue;
            ArmorAnim a = anims[i];
            float m = a.a();
            float ph = a.b();
            // Only kinds 9, 11, 14 and 19 hide a part. If two entries drive one part, the later
            // entry's reset wins.
            p.visible = true;
            switch (a.kind()) {
                case 0: { // sway
                    // 0.6662 is the humanoid stride frequency; the 1.3324 used below is twice
                    // that, one beat per footstep.
                    float run = spd * (0.22f + 0.30f * Math.abs(Mth.sin(pos * 0.6662f + ph)));
                    p.xRot += -m * run + Mth.sin(ticks * 0.07f + ph) * 0.03f * Math.abs(m);
                    p.zRot += Mth.sin(ticks * 0.05f + ph) * 0.025f * Math.abs(m)
                            + Mth.cos(pos * 0.6662f + ph) * spd * 0.08f;
                    break;
                }
                case 1: { // pendulum, swung by footsteps and when crouching
                    p.xRot += m * (0.06f + spd * 0.85f + Mth.sin(ticks * 0.08f + ph) * 0.05f
                            + Mth.sin(pos * 1.3324f + ph) * spd * 0.08f + (s.isCrouching ? 0.25f : 0f));
                    break;
                }
                case 2: { // swing: gusty wave
                    float gust = Mth.sin(ticks * 0.11f + ph) * 0.1f;
                    p.xRot += m * (gust + Mth.sin(pos * 0.6662f + ph) * spd * 0.45f);
                    p.zRot += m * (Mth.sin(ticks * 0.09f + ph * 1.7f) * 0.08f
                            + Mth.cos(pos * 0.6662f + ph) * spd * 0.22f);
                    break;
                }
                case 3: { // flutter, shuddering when hurt
                    float hit = hurt ? 1f : 0f;
                    p.zRot += m * (Mth.sin(ticks * 0.35f + ph) * 0.045f
                            + Mth.sin(pos * 1.3324f + ph) * spd * 0.16f + hit * Mth.sin(ticks * 2.4f + ph) * 0.3f);
                    p.xRot += m * (Mth.cos(ticks * 0.27f + ph) * 0.035f + spd * 0.09f + hit * Mth.cos(ticks * 2f + ph) * 0.16f);
                    break;
                }
                case 4: { // gill: flare open and pant now and then
                    float cyc = 70f;
                    float tt = ticks + ph * 13f;
                    // Slot index and the 0..1 position inside it. For example, tt = 150 gives blk
                    // = 2 and local ≈ 0.143.
                    float blk = Mth.floor(tt / cyc);
                    float local = tt / cyc - blk;
                    // The hash is fixed per slot, so about 45% of slots gape, from 4% to 42% of
                    // the slot (ticks 2.8 to 29.4 of 70).
                    float gape = hash(blk + ph) > 0.55f ? bump(local, 0.04f, 0.42f) : 0f;
                    p.xRot += m * gape * (0.92f + 0.08f * Mth.sin(ticks * 1.9f + ph)) + 0.03f * Mth.sin(ticks * 0.06f + ph);
                    break;
                }
                case 5: { // a quick twitch sequence now and then
                    p.yRot += twitch(ticks + ph * 11f, 23f, 0.55f, m);
                    p.xRot += twitch(ticks + ph * 7f + 3f, 31f, 0.6f, m * 0.7f);
                    p.zRot += twitch(ticks + ph * 5f + 9f, 37f, 0.6f, m * 0.8f);
                    break;
                }
                case 6: { // heartbeat scale pulse
                    float s2 = 1f + m * Animators.Saint.beat(ticks, false);
                    // Scale kinds assign rather than add, so they override any earlier scale on
                    // the part.
                    p.xScale = s2;
                    p.yScale = s2;
                    p.zScale = s2;
                    break;
                }
                case 7: { // slow breathing scale
                    float b = 0.5f + 0.5f * Mth.sin(ticks * 0.075f + ph);
                    p.xScale = 1f + 0.07f * m * b;
                    p.yScale = 1f + 0.04f * m * b;
                    break;
                }
                case 8: { // spin: free-running z axis
                    // Here m is radians per tick, and the angle grows with age. For example, m =
                    // 0.05 at tick 200 gives 10 rad.
                    p.zRot += ticks * m;
                    break;
                }
                case 9: { // scan: grows open over each period, then hides just before it restarts
                    // Here m is the period in ticks and must be nonzero. With per = 40 and ticks +
                    // ph = 50, ph2 = 0.25.
                    float per = m;
                    float ph2 = ((ticks + ph) % per) / per;
                    float open = smooth(Math.min(1f, ph2 * 1.5f));
                    p.yScale = 0.05f + 0.95f * open;
                    // Hidden for the last 6% of each period.
                    p.visible = ph2 < 0.94f;
                    break;
                }
                case 10: { // sharp flutter: steps between random angles
                    float cyc = 50f;
                    float tt = ticks + ph * 17f;
                    float blk = Mth.floor(tt / cyc);
                    // a0 is the previous slot's angle and a1 the current one, each within ±1.2
                    // before m.
                    float a0 = (hash(blk - 1f + ph) - 0.5f) * 2.4f;
                    float a1 = (hash(blk + ph) - 0.5f) * 2.4f;
                    // Reaches a1 after 1/8 of the slot (about 6 of 50 ticks), then holds until the
                    // next step.
                    float u = smooth(Math.min(1f, (tt / cyc - blk) * 8f));
                    p.zRot += (Mth.lerp(u, a0, a1)) * m + (hurt ? Mth.sin(ticks * 3.1f + ph) * 0.4f : 0f);
                    break;
                }
                case 11: { // tv-frame: this ribbon shows only during its frame index
                    int f = TvHelmetModel.frameAt(ticks + ph);
                    // m holds the frame index, truncated to int.
                    p.visible = f == (int) m;
                    break;
                }
                case 12: { // hinged sway: negative amplitude swings on z, positive on x
                    float amp = 0.12f + 0.16f * (0.5f + 0.5f * Mth.sin(ticks * 0.08f + ph)) + spd * 0.2f;
                    // The sign of m picks the axis, and -m keeps the swing positive.
                    if (m < 0) p.zRot += -m * amp;
                    else p.xRot -= m * amp;
                    break;
                }
                case 13: { // chatter: idle jitter + clack (open/snap) bursts on an irregular trigger
                    float cyc = 46f;
                    float tt = ticks + ph * 11f;
                    float blk = Mth.floor(tt / cyc);
                    float local = tt / cyc - blk;
                    float clack = (hash(blk * 1.3f + ph) > 0.45f && local < 0.35f)
                            ? Math.abs(Mth.sin(local / 0.35f * (float)Math.PI * 4f)) : 0f;
                    p.xRot += m * clack + 0.04f + 0.03f * Mth.sin(ticks * 0.05f + ph);
                    break;
                }
                case 14: { // blink
                    float v = blink(ticks, ph, hurt);
                    // The sign of m picks between lid and squash.
                    if (m > 0) { // lid: drawn shut, hidden when nearly closed
                        // Kept above zero; the lid hides anyway below 0.03.
                        p.yScale = Math.max(0.001f, v);
                        p.visible = v > 0.03f;
                    } else p.yScale = 1f - 0.9f * v; // otherwise: squashed by the blink
                    break;
                }
                case 15: { // clench: attack swing and hurt tighten the fist
                    p.xRot -= m * clench(ticks, ph, s.swingAnimation, hurt);
                    break;
                }
                case 16: { // crest: breathing lift plus walking sway, shakes when hurt
                    float h = 0.5f + 0.5f * Mth.sin(ticks * 0.075f + ph);
                    p.xRot -= m * (0.05f * h + spd * 0.07f * Math.abs(Mth.sin(pos * 0.6662f + ph))
                            + (hurt ? 0.16f * Mth.sin(ticks * 2.7f + ph * 3f) : 0f));
                    break;
                }
                case 17: { // scale pulse: slow swell plus fast shimmer
                    float sc = 1f + m * (0.5f + 0.5f * Mth.sin(ticks * 0.16f + ph))
                            + m * 0.35f * Mth.sin(ticks * 1.1f + ph);
                    p.xScale = sc;
                    p.yScale = sc;
                    p.zScale = sc;
                    break;
                }
                case 18: { // wings: follow the wing-spread envelope plus a slow breathing flutter
                    // Only the sign of m is used here; kind 20 also scales the spread by m.
                    float side = Math.signum(m);
                    float o = wingOpen(s, ticks);
                    float h = 0.5f + 0.5f * Mth.sin(ticks * 0.055f + ph);
                    p.yRot += side * (0.04f + 0.13f * h + 0.22f * o + spd * 0.10f * Math.abs(Mth.sin(pos * 0.6662f + ph)));
                    p.zRot += side * (0.03f * h + 0.62f * o + shiver(ticks, ph, hurt));
                    p.xRot -= 0.10f * o;
                    break;
                }
                case 19: { // segments: shows one of three frames at a time
                    float tst = ticks + ph * 7f;
                    // floorMod keeps the index in 0..2 even for negative tst. Frames last 6 ticks,
                    // 18 per cycle.
                    p.visible = Math.floorMod(Mth.floor(tst / 6f), 3) == (int) m;
                    break;
                }
                case 20: { // trailing wings: breathing lags by 5 ticks
                    float side = Math.signum(m);
                    float o = wingOpen(s, ticks);
                    float h = 0.5f + 0.5f * Mth.sin((ticks - 5f) * 0.055f + ph);
                    p.yRot += side * (0.10f * h) - m * o;
                    p.zRot += side * 1.5f * shiver(ticks - 2f, ph, hurt);
                    break;
                }
            }
        }
    }

    /** Transform into a named part's space by walking the parent chain from the root; false if a part is missing. */
    public boolean translateTo(String name, PoseStack pose) {
        Deque<ModelPart> chain = new ArrayDeque<>();
        for (String p = name; p != null; p = parents.get(p)) {
            ModelPart mp = byName.get(p);
            // Returns before touching the pose, so a failed lookup leaves the pose unchanged.
            if (mp == null) return false;
            // Pushing puts the outermost ancestor at the head, so the loop below applies parents
            // before children.
            chain.push(mp);
        }
        this.root().translateAndRotate(pose);
        for (ModelPart mp : chain) mp.translateAndRotate(pose);
        return true;
    }

    public boolean has(String part) {
        return byName.get(part) != null;
    }

    // --- helpers -------------------------------------------------------------

    /** Eyelids: a closing flicker every 64 ticks (sometimes a double blink), at least 0.6 closed while hurt. */
    static float blink(float ticks, float seed, boolean hurt) {
        float period = 64f;
        float tt = ticks + seed * 29f;
        float blk = Mth.floor(tt / period);
        float local = tt - blk * period;
        // The blink starts between ticks 8 and 52 of its 64-tick slot.
        float t0 = 8f + hash(blk * 1.7f + seed) * 44f;
        float v = lid(local - t0);
        // About 30% of slots add a second blink 7 ticks later.
        if (hash(blk * 2.3f + seed + 5f) < 0.3f) v = Math.max(v, lid(local - t0 - 7f));
        return hurt ? Math.max(v, 0.6f) : v;
    }

    private static float lid(float x) {
        // Shut over 2 ticks, held for 1, opened over 3.
        if (x <= 0 || x >= 6) return 0f;
        if (x < 2) return smooth(x / 2f);
        return x < 3 ? 1f : 1f - smooth((x - 3f) / 3f);
    }

    /** Gauntlets: loose idle curl, an occasional fist clench within each 70-tick slot (shifted by
     *  seed), held through the attack swing and on hits. */
    static float clench(float ticks, float seed, float swing, boolean hurt) {
        float idle = 0.14f + 0.10f * Mth.sin(ticks * 0.045f + seed * 0.6f);
        float tt = ticks + 400f - seed * 1.2f;
        float blk = Mth.floor(tt / 70f);
        float local = tt - blk * 70f;
        float t0 = 6f + hash(blk * 3.1f) * 40f;
        float x = local - t0;
        float fist = 0f;
        if (hash(blk * 1.9f + 0.4f) < 0.55f && x > 0 && x < 20) {
            // Closes over 4 ticks, holds for 6, then opens over 10.
            fist = x < 4 ? smooth(x / 4f) : (x < 10 ? 1f : 1f - smooth((x - 10f) / 10f));
        }
        // Peaks near swing 0.385 and is back to 0 once swing reaches about 0.77.
        float swingFist = swing > 0 ? Mth.sin(Math.min(1f, swing * 1.3f) * (float) Math.PI) : 0f;
        // Components combine by maximum, not sum, so the result stays within 0..1.
        return Math.max(Math.max(idle, 0.9f * fist), Math.max(swingFist, hurt ? 0.75f : 0f));
    }

    /** An occasional fading shiver per 150-tick slot, stronger while hurt. */
    static float shiver(float ticks, float seed, boolean hurt) {
        float blk = Mth.floor((ticks + seed * 31f) / 150f);
        float local = ticks + seed * 31f - blk * 150f;
        float k = 0f;
        // Half the slots shiver, fading linearly from 0.07 to 0 over 22 ticks.
        if (hash(blk * 2.7f + seed) < 0.5f && local < 22f) k = 0.07f * (1f - local / 22f);
        if (hurt) k = Math.max(k, 0.14f);
        return k * Mth.sin(ticks * 2.9f + seed);
    }

    /** The wing-spread envelope for avatars; 0 for other render states. */
    private static float wingOpen(HumanoidRenderState s, float ticks) {
        // Only the fractional part of ticks is passed on.
        return s instanceof AvatarRenderState a ? MothWings.spread(a.id, ticks - Mth.floor(ticks)) : 0f;
    }

    public static float hash(float n) {
        // The fract(sin(n)*43758.5453) hash gives a value in [0,1). The same slot always yields
        // the same value, so random choices stay stable across frames.
        double v = Math.sin(n * 12.9898) * 43758.5453;
        return (float) (v - Math.floor(v));
    }

    static float smooth(float x) {
        x = Math.max(0f, Math.min(1f, x));
        // Smoothstep: 3x² − 2x³ on the clamped input, so 0.5 maps to 0.5.
        return x * x * (3f - 2f * x);
    }

    /** A one-shot 0..1 pulse over [start, end]. */
    static float bump(float x, float start, float end) {
        // end must differ from start. The result is 0 outside the range and 1 at its midpoint.
        float t = Mth.clamp((x - start) / (end - start), 0f, 1f);
        return Mth.sin(t * (float) Math.PI);
    }

    /** Sparse irregular micro-twitch burst window. */
    static float twitch(float ticks, float window, float rarity, float m) {
        float blk = Mth.floor(ticks / window);
        float local = ticks / window - blk;
        // Fires only when hash(blk) ≤ rarity, and only in the first 12% of the window (about 2.8
        // ticks for a 23-tick window). Amplitude stays within ±m.
        if (hash(blk) > rarity || local > 0.12f) return 0f;
        return (hash(blk + 17f) - 0.5f) * 2f * m * Mth.sin(local / 0.12f * (float) Math.PI);
    }

    /** Lub-dub pulse every 24 ticks, rest in between. */
    public static float heartbeat(float ticks) {
        float t = (ticks % 24f) / 24f;
        // Two Gaussians: lub peaks at t = 0.06 (≈1.4 ticks) and dub at t = 0.24 (≈5.8 ticks) with
        // 0.6 height.
        float lub = (t - 0.06f) / 0.045f;
        float dub = (t - 0.24f) / 0.05f;
        return (float) (Math.exp(-lub * lub) + 0.6 * Math.exp(-dub * dub));
    }
}
