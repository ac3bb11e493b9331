/*
 * Draws a large animated bloom creature: extractRenderState copies the entity's mode, phase,
 * timers and sizes into a State each frame, submit passes it to draw, and draw picks the palette
 * in the shared static BloomDraw.P (MUTANT for mode 2, NORMAL otherwise) and resets it when
 * finished. drawAll turns phase, phaseTime, emergence, hunger and mode into a few shape numbers
 * (fold, frenzy, chew, gape, loom, shrivel) and per-petal settings in a Petals record. It then
 * pushes one pose and submits petals, the mouth (lip, throat, acid pool, teeth), tentacles and any
 * blast or burnt-stalk effect. Geometry is built on the CPU as Vec3 grids and tubes and emitted as
 * quads inside submitCustomGeometry lambdas: lit bodies use the default order, additive glow
 * layers order(1), and blasts order(3). Palette fields are read from BloomDraw.P while draw runs,
 * before the finally block restores NORMAL.
 */
package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.ARGB;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.zensalio.entity.BloomShape;
import net.zensalio.entity.GreatBloom;

import org.joml.Vector3f;

/**
 * Renders with culling off, and keeps no per-entity data in fields. Every frame's input is the
 * State, and the only shared mutable value it touches is BloomDraw.P.
 */
public class GreatBloomRenderer extends EntityRenderer<GreatBloom, GreatBloomRenderer.State> {

    // ---------- Tunables ----------
    private static final int   PETALS = 5;         // petals in the open bloom
    /**
     * Each petal surface is a grid of (NU+1) x (NV+1) points, so 15 x 11 = 165 vertices. NU runs
     * from root to tip and NV across the width.
     */
    private static final int   NU = 14, NV = 10;   // petal surface tessellation
    /**
     * Angular segment count shared by the lip, throat wall, acid pool and husk rim. Each ring
     * holds RIM+1 points, and the last one lands on the same angle as the first so the seam
     * closes.
     */
    private static final int   RIM = 40;           // maw rim segments
    /**
     * The wall has THROAT_RINGS+1 rings from lip to floor, and drawnThroatR interpolates between
     * exactly these rings.
     */
    private static final int   THROAT_RINGS = 12;
    /**
     * The wall descends from y = 0 at fr = 0 to y = -16 at fr = 1, in unscaled model units.
     */
    private static final float THROAT_DEPTH = 16f;
    /**
     * The pool sits at 0.8 x 16 = 12.8 units down, which matches the Y0 of -12.8 used in acid and
     * bubble. The pool radius is also taken from the wall at this fraction.
     */
    private static final float POOL_F = 0.8f;      // gastric pool at this fraction of the throat
    /**
     * Number of concentric rings from the pool centre out to its edge.
     */
    private static final int   POOL_RINGS = 5;
    /**
     * Each bubble runs its own endless cycle in bubble(): a swelling dome first, then a popped
     * ring.
     */
    private static final int   BUBBLES = 9;
    /**
     * Segments per tentacle in every mode except 0, which uses 56 segments and 24 sides.
     */
    private static final int   TENT_SEGS = 34;

    /**
     * Fields are filled by extractRenderState, but proxy is never set there. A state built by this
     * renderer therefore keeps proxy false, and draw skips mode 2 unless another caller sets it.
     * size and vsize scale the pose horizontally and vertically, and emergence drives the
     * rise/unfold/reach staging.
     */
    public static class State extends EntityRenderState {
        public int mode;
        public int phase, id, gap;
        public float phaseTime, size = 1f, emergence = 1f, vsize = 1f;
        public int hunger;
        public boolean growing, proxy;
    }

    public GreatBloomRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(GreatBloom entity, State s, float pt) {
        super.extractRenderState(entity, s, pt);
        s.mode = entity.mode();
        s.phase = entity.phase();
        s.phaseTime = entity.phaseTime(pt);
        s.size = entity.size();
        s.vsize = entity.vsize();
        s.growing = entity.growing();
        s.hunger = entity.hungerLevel();
        s.emergence = entity.emergence(pt);
        s.id = entity.getId();
        s.gap = entity.tornGap();
    }

    @Override
    public boolean shouldRender(GreatBloom entity, Frustum f, double x, double y, double z, float pt) {
        return true;
    }

    @Override
    protected boolean affectedByCulling(GreatBloom entity) {
        return false;
    }

    /** How violently the bloom is thrashing (0..1) for the current phase. */
    private static float frenzy(State s) {
        return switch (s.phase) {
            case 1  -> FxDraw.smooth(s.phaseTime / 20f);
            case 2  -> 1f;
            case 3  -> 1f - FxDraw.smooth((s.phaseTime - 40f) / 60f) * 0.6f;
            default -> 0f;
        };
    }

    /** How hard the jaws are chewing (0..1). */
    private static float chewing(State s, float frenzy) {
        return (s.phase == 3 || s.phase == 4)
                ? 1f : Math.max(0.25f, frenzy);
    }

    @Override
    public void submit(State s, PoseStack ps, SubmitNodeCollector collector, CameraRenderState cam) {
        super.submit(s, ps, collector, cam);
        draw(s, ps, collector, cam);
    }

    /** Draws the whole creature; mode 2 is only drawn through a proxy state. */
    public static void draw(State s, PoseStack ps, SubmitNodeCollector collector, CameraRenderState cam) {
        // A mode 2 bloom appears only through a proxy state; its own entity renderer draws nothing
        // for it.
        if (s.mode == 2 && !s.proxy) return;
        BloomDraw.P = (s.mode == 2)
                ? BloomDraw.MUTANT : BloomDraw.NORMAL;
        // The finally block restores NORMAL even if drawing throws, so a later bloom never
        // inherits the mutant palette.
        try {
            drawAll(s, ps, collector, cam);
        } finally {
            BloomDraw.P = BloomDraw.NORMAL;
        }
    }

    private static void drawAll(State s, PoseStack ps, SubmitNodeCollector collector,
                                CameraRenderState cam) {
        // Adding id x 37 puts blooms out of step, so neighbours do not wobble, flap or jitter in
        // sync. Every time-based sway below uses t, not the raw age.
        float t = s.ageInTicks + s.id * 37f;
        float f = frenzy(s);
        float chew = chewing(s, f);
        boolean full = s.phase == 4;
        float e = s.emergence;
        // Light is raised to at least the packed level (6, 0), so the body never renders fully
        // dark.
        int light = LightCoordsUtil.max(s.lightCoords, LightCoordsUtil.pack(6, 0));

        // Emergence: the body rises first, then the petals unfold, then the tentacles reach out.
        float rise = 1f - FxDraw.smooth(Mth.clamp(e / 0.75f, 0, 1));
        // fold is the petal bend, with 1 fully closed. It stays at 1 until emergence 0.35, then
        // opens. At emergence 0.675 the argument is 0.5 and fold is 1 - smooth(0.5); at emergence
        // 1 it reaches 0.
        float fold = 1f - FxDraw.smooth(Mth.clamp((e - 0.35f) / 0.65f, 0, 1));
        // Tentacles start only after emergence 0.55. Below 0.01 they are not drawn at all (see the
        // reach test further down).
        float reach = FxDraw.smooth(Mth.clamp((e - 0.55f) / 0.45f, 0, 1));

        // gape widens the mouth and loom arches the tentacles over it. Both stay 0 unless a phase
        // below sets them.
        float pt = s.phaseTime, gape = 0f, loom = 0f;
        // riseN is true for every mode except 0. It splits phases 13 and 14 into the burnt "risen"
        // look and the abyss look.
        boolean riseN = s.mode != 0;
        // burnt covers only non-zero modes. Mode 0 in phase 13 shows the abyss blast instead.
        boolean burnt = riseN && (s.phase == 13 || s.phase == 14);
        // phase 14 shows the burn as already finished
        float bt = s.phase == 14 ? 100000f : pt;
        // Each phase overrides the emergence-derived values. Math.max keeps whichever fold or
        // frenzy is larger, so an unfinished emergence can still hold petals closed.
        switch (s.phase) {
            case 6 -> { fold = Math.max(fold, 0.22f * FxDraw.smooth(pt / 30f)); f = Math.max(f, 0.12f); }
            case 7 -> { fold = Math.max(fold, 0.22f); f = Math.max(f, 0.35f + 0.25f * Math.max(0f, Mth.sin(pt * 0.4f))); chew = 1f; }
            case 8 -> fold = Math.max(fold, Mth.lerp(FxDraw.smooth(pt / 40f), 0.22f, 1f));
            // Phase 9 forces the bloom shut and lets the thrash fade from 0.7 to 0 over 90 ticks.
            case 9 -> { fold = 1f; f = Math.max(f, 0.70f * (1f - FxDraw.smooth(pt / 90f))); }
            case 10 -> fold = Math.max(fold, Mth.lerp(FxDraw.smooth(pt / 30f), 1f, 0.5f));
            case 11 -> { fold = 1f; f = Math.max(f, 0.05f + 0.12f * FxDraw.smooth(pt / 70f)); }
            case 12 -> { fold = 1f; f = Math.max(f, 0.25f * (1f - FxDraw.smooth(pt / 40f))); }
            case 13, 14 -> {
                // In risen modes the bloom stops chewing. fold is set to 1, the value used for
                // closed petals elsewhere; torn and burnt petals override their own fold below.
                if (riseN) { fold = 1f; chew = 0f; }   // risen: wide open and still
                else { chew = 1f; f = Math.max(f, 0.80f * (1f - FxDraw.smooth(pt / 120f)));
                    gape = 1f - FxDraw.smooth((pt - 40f) / 120f);
                    loom = 1f - FxDraw.smooth(pt / 60f); }
            }
            // Phase 15 raises loom and gape together over 70 ticks, arching the tentacles over a
            // widening mouth.
            case 15 -> { loom = FxDraw.smooth(pt / 70f); gape = loom; f = Math.max(f, 0.04f); }
            case 16 -> {
                // Phases 16, 17 and 18 form one sequence: petals open to 0.18 within 10 ticks,
                // close back to 0.62 over 60, then snap past flat to -0.05 within 6.
                fold = Mth.lerp(FxDraw.smooth(pt / 10f), 1f, 0.18f);
                gape = FxDraw.smooth(pt / 8f);
                f = Math.max(f, 0.25f); chew = 0.6f;
            }
            case 17 -> {
                fold = Mth.lerp(FxDraw.smooth(pt / 60f), 0.18f, 0.62f);
                gape = 1f - FxDraw.smooth(pt / 40f) * 0.7f;
                f = Math.max(f, 0.3f + 0.15f * Mth.sin(pt * 0.3f));
                chew = 1f;
            }
            case 18 -> {
                fold = Mth.lerp(FxDraw.smooth(pt / 6f), 0.62f, -0.05f);  // petals snap open
                gape = 1f; f = Math.max(f, 0.95f * (1f - FxDraw.smooth(pt / 140f))); chew = 1f;
            }
            case 19 -> {
                // Phase 19 eases thrash from 0.9 down to 0.15 and the gape from 1 to 0 over 220
                // ticks. The same 220-tick ramp scales lift below.
                float u = pt / 220f;
                f = Math.max(f, 0.15f + 0.75f * (1f - FxDraw.smooth(u)));
                gape = 1f - FxDraw.smooth(u); chew = 1f;
            }
            case 20 -> {
                // Phase 20 opens the mouth within 16 ticks, then closes three quarters of it
                // between ticks 260 and 480. Chewing winds down to 0 over 260 ticks.
                f = Math.max(f, 0.95f * (1f - FxDraw.smooth((pt - 80f) / 340f)));
                gape = FxDraw.smooth(pt / 16f) * (1f - 0.75f * FxDraw.smooth((pt - 260f) / 220f));
                chew = 1f - FxDraw.smooth(pt / 260f);
            }
            case 21 -> {
                // The mouth opens over 30 ticks and then breathes between 0.7 and 1.0 times that
                // gape.
                gape = FxDraw.smooth(pt / 30f) * (0.85f + 0.15f * Mth.sin(pt * 0.21f));
                f = Math.max(f, 0.18f + 0.14f * Math.max(0f, Mth.sin(pt * 0.07f)));
                chew = 1f;
            }
            default -> { }
        }
        // Hunger: the mouth creeps open and the chatter climbs with it.
        if (s.mode == 2
                && s.phase != 20 && s.phase != 19
                && s.phase != 22 && s.phase != 21) {
            // Hunger is an integer level and each level adds 0.2 to the gape floor. At hunger 3
            // the gape is at least 0.6 and chew at least 1.35; chew has no upper clamp here.
            gape = Math.max(gape, 0.2f * s.hunger);
            chew = Math.max(chew, 0.3f + 0.35f * s.hunger);
            // Growing adds a flat 0.22 of thrash, and each hunger level adds 0.04.
            f = Math.max(f, (s.growing ? 0.22f : 0f) + 0.04f * s.hunger);
        }
        // decay and dry apply only to mode 2. dp starts at tick 40 and completes over 460 ticks;
        // it dims the pulse and the mouth tint.
        boolean decay = s.mode == 2 && s.phase == 20;
        boolean dry = s.mode == 2 && s.phase == 22;
        float dp = decay ? FxDraw.smooth((pt - 40f) / 460f) : 0f;
        // In phases 8 to 12, shut caps the heartbeat glow at 18% of full.
        boolean shut = s.phase == 8 || s.phase == 9
                || s.phase == 10 || s.phase == 11
                || s.phase == 12;
        float lift = 0f;
        if (s.mode == 2) {
            // lift comes from the width-to-height ratio; the 0.01 floor avoids dividing by a zero
            // vsize. Phase 19 grows it in over 220 ticks, and fold is raised to at least lift so
            // the petals never open below it.
            lift = BloomShape.lift(s.size / Math.max(0.01f, s.vsize));
            if (s.phase == 19) lift *= FxDraw.smooth(pt / 220f);
            fold = Math.max(fold, lift);
        }
        // Every petal starts from the shared fold. The loops below then adjust single petals.
        Petals pp = new Petals(fold);
        pp.lift = lift;
        // Torn petals appear only in modes other than 0 and 2, during phases 11, 12, 16, 17 and 18
        // or while burnt.
        boolean tornP = riseN && s.mode != 2
                && (s.phase == 11 || s.phase == 12 || burnt
                || s.phase == 16 || s.phase == 17 || s.phase == 18);
        for (int k = 0; k < PETALS; k++) {
            if (tornP && BloomShape.tornAt(k, s.gap)) {
                // The petal at index gap twists one way (-1) and the other torn petals the other
                // way (+1), which opens a gap between them.
                float side = k == s.gap ? -1f : 1f;
                if (s.phase == 11) {
                    // the torn petals are dragged around the rim
                    float q = FxDraw.smooth(pt / 70f);
                    // Over 70 ticks the torn petals yaw up to 0.26 rad and unfold to 0.78, with a
                    // small flutter on top.
                    pp.yaw[k] = side * 0.26f * q;
                    pp.fold[k] = 1f - 0.22f * q + 0.05f * q * Mth.sin(t * 1.9f + k * 2f);
                } else {
                    // tp is the tear progress. It ramps over 36 ticks in phase 12 and is already
                    // complete in every other tearing phase.
                    float tp = s.phase == 12 ? FxDraw.smooth(pt / 36f) : 1f;
                    // A single bump that is zero at ticks 30 and 44 and peaks at 0.08 at tick 37,
                    // because sin(clamp x pi) is 0 at both ends.
                    float nukeStep = s.phase == 12
                            ? 0.08f * Mth.sin(Mth.clamp((pt - 30f) / 14f, 0, 1) * 3.1415927f) : 0f;
                    // The torn petal goes from 0.78 to -0.1, bending slightly past flat. Its base
                    // slides down up to 2.6 units and it twists up to 0.40 rad.
                    pp.fold[k] = Mth.lerp(tp, 0.78f, -0.1f) + nukeStep;
                    pp.yaw[k] = side * (0.26f + 0.14f * tp);
                    pp.sink[k] = 2.6f * tp;
                    // a torn petal sags, darkens and loses its glow
                    pp.tint[k] = ARGB.colorFromFloat(1f, 1f - 0.35f * tp, 1f - 0.5f * tp, 1f - 0.45f * tp);
                    pp.glow[k] = 1f - 0.8f * tp;
                }
            }

            if (burnt) {
                // bl is this petal's burn level. The gust begins 160 ticks after this petal's
                // burnStart and completes 50 ticks later, so petals fall off one by one.
                float bl = BloomShape.petalBurn(k, bt);
                // once a petal has burnt through it curls, sinks and shrinks away
                float gust = Mth.clamp((bt - BloomShape.burnStart(k) - 160f) / 50f, 0, 1);
                // burnTint returns the previous tint while bl is 0, so a torn petal keeps its
                // darkened colour until the fire reaches it.
                pp.tint[k] = burnTint(bl, pp.tint[k]);
                pp.glow[k] *= 1f - bl;
                pp.scale[k] = 1f - 0.22f * bl;
                if (gust > 0) {
                    float g = FxDraw.smooth(gust);
                    // A petal still folded above 0.3 curls back to -0.55; one already open curls
                    // to -0.3.
                    pp.fold[k] = Mth.lerp(g, pp.fold[k], pp.fold[k] > 0.3f ? -0.55f : -0.3f);
                    pp.sink[k] += gust * gust * 16f;
                    // Once the gust completes the scale is 0, and petals() skips any petal at or
                    // below 0.01.
                    pp.scale[k] *= gust >= 1f ? 0f : 1f - 0.6f * gust * gust;
                }
            }
        }
        if (decay) {
            for (int k = 0; k < PETALS; k++) {
                // colour fades first, then darkens towards ash, staggered per petal
                float dk = FxDraw.smooth((pt - 60f - k * 45f) / 260f);
                // Colour keeps 38% of its strength when the fade completes.
                float c = 1f - 0.62f * dk;
                float wk = FxDraw.smooth((pt - 260f - k * 30f) / 200f);
                // Each channel blends from the faded petal colour (red and green slightly reduced)
                // toward a near-black ash of (0.12, 0.10, 0.14).
                pp.tint[k] = ARGB.colorFromFloat(1f, Mth.lerp(wk, c * 0.82f, 0.12f),
                        Mth.lerp(wk, c * 0.86f, 0.10f), Mth.lerp(wk, c, 0.14f));
                pp.glow[k] = 1f - dk;                                               // the light dies
                pp.fold[k] = Mth.lerp(dk, pp.fold[k], 0.8f)                         // petals wilt
                        + 0.07f * dk * Mth.sin(t * 0.9f + k * 1.7f) * (1f - wk);    // quivering
                pp.scale[k] = 1f - 0.30f * wk;                                      // then shrink toward the base
            }
        }

        // Husk: pale, glowless petals that slowly droop and weather.
        if (dry) {
            // wn weathers over 12000 ticks and grey fades over 2400, so the colour settles long
            // before the droop ends.
            float wn = Mth.clamp(pt / 12000f, 0, 1);
            float grey = 1f - FxDraw.smooth(pt / 2400f);
            for (int k = 0; k < PETALS; k++) {
                // Brightness climbs from 0.48 to 0.9 as grey falls, bleaching the husk.
                float h = 0.9f - 0.42f * grey;
                pp.tint[k] = ARGB.colorFromFloat(1f, h, h * 0.97f, h * 0.94f);
                pp.glow[k] = 0f;
                // Each petal lags the one before by a small offset, so they do not droop in
                // lockstep.
                float wlt = FxDraw.smooth(wn * 1.2f - k * 0.03f);
                // The husk keeps the lift pose and slumps by up to 18%. A fixed per-petal sine
                // term breaks the symmetry.
                pp.fold[k] = lift * (1f - 0.18f * wlt) + 0.008f * Mth.sin(k * 1.9f);
                pp.sink[k] = 0.05f + 0.20f * wlt;
                pp.scale[k] = 1f - 0.05f * wlt;
                // Husk opacity level for the extra layer in petals(): 0.12 at first, reaching 1.0
                // when wn reaches 1.
                pp.husk = 0.12f + 0.88f * (float) Math.pow(wn, 0.8);
            }
            // Zero thrash turns off the jitter and the petal flap. Zero frenzy also keeps the
            // heartbeat at normal speed.
            chew = 0f; f = 0f;
        }

        // Every later transform stays inside this pose. It is popped on the husk's early return
        // and at the end.
        ps.pushPose();
        // At emergence 0 the body sits 26 x vsize units below its origin and rises as emergence
        // grows.
        ps.translate(0, -rise * 26.0 * s.vsize, 0);
        if (decay) {
            // the dying bloom sinks into the ground
            ps.translate(0, -72.0 * (s.vsize / 5.5f) * FxDraw.smooth((pt - 240f) / 360f), 0);
        }
        // Blasts are submitted before the jitter and the size scale, so they neither shake nor
        // stretch; they apply s.size themselves.
        if (s.phase == 18) risenBlast(s, ps, collector, cam, pt);
        if (s.phase == 13) {
            if (riseN) risenBlast(s, ps, collector, cam, pt);
            else abyssBlast(s, ps, collector, cam, pt);
        }
        // quantized jitter for the thrash
        if (f > 0f) {
            // Jitter grows with frenzy, and with size once size exceeds about 3.3. At size 10 and
            // frenzy 1, the amplitude is 0.45 x 3 = 1.35.
            float amp = 0.45f * f * Math.max(1f, s.size * 0.3f);
            // Hashing floor(t) changes the offset once per tick, which gives a stepped shake
            // rather than smooth drift. The vertical axis uses 60% of the amplitude.
            ps.translate((FxDraw.hash(Mth.floor(t) * 1.7f) - 0.5f) * amp,
                    (FxDraw.hash(Mth.floor(t) * 2.3f + 9f) - 0.5f) * amp * 0.6f,
                    (FxDraw.hash(Mth.floor(t) * 3.1f + 4f) - 0.5f) * amp);
        }
        // After this scale all geometry is in unscaled model units: petals reach radius 40 and the
        // throat is 16 deep.
        ps.scale(s.size, s.vsize, s.size);

        // breath: slower and shallower when sated
        float breath = full ? 0.5f * Mth.sin(t * 0.025f) : Mth.sin(t * 0.045f);
        // heartbeat runs faster while thrashing
        float heart = BloomShape.heartbeat(s.ageInTicks * (f > 0.1f ? 2.4615386f : 1f));
        float peakLight = shut ? 0.18f : burnt ? 0.06f : 1f;
        // The grey level drives every glow colour. At heartbeat 1, full brightness and no decay it
        // is 255; at heartbeat 0 it is 89.
        int g = (int) (255 * (0.35f + 0.65f * Math.min(1f, heart)) * peakLight * (1f - dp));
        // Mode 0 flashes at full glow for the first 80 ticks of its abyss blast.
        if (!riseN && s.phase == 13 && pt < 80f) g = 255;
        // pulse is a grey ARGB colour used as the vertex colour of the glow layers; acid reads its
        // green channel and the throat glow its red.
        int pulse = ARGB.color(255, g, g, g);

        // A husk does not breathe.
        petals(ps, collector, t, dry ? 0f : breath, f, pp, light, pulse);

        // A husk draws only its petals and the charred rim. The mouth, tentacles and stalk are
        // skipped, and the pose must still be popped before returning.
        if (dry) {
            huskRim(s, ps, collector, cam, t, pt, light);
            ps.popPose();
            return;
        }

        // -1 is opaque white, meaning untinted. acid() treats any other value as a frozen pool
        // with no motion, bubbles or glow.
        int mtint = burnt ? ARGB.colorFromFloat(1f, 0.32f, 0.26f, 0.24f)
                : decay ? ARGB.colorFromFloat(1f, 1f - 0.7f * dp, 1f - 0.72f * dp, 1f - 0.62f * dp)
                : -1;
        mouth(ps, collector, cam, t, chew, f, light, pulse, gape, mtint);

        // the tentacles shrivel while burning or dying
        float burnT = burnt ? FxDraw.smooth(bt / 320f) : decay ? FxDraw.smooth((pt - 70f) / 380f) : 0f;

        if (reach > 0.01f)
            {
                // Mode 2 in phase 21 braces its tentacles into the ground over 40 ticks.
                float blades = s.mode == 2 && s.phase == 21 ? FxDraw.smooth(pt / 40f) : 0f;
                tentacles(s, ps, collector, t, f, full, reach, light, pulse, loom, burnT, blades);
            }

        if (burnt) {
            stalk(s, ps, collector, t, bt, light);
        }

        ps.popPose();
    }

    // ---------- Petals ----------
    /**
     Per-petal state: fold = bend depth, yaw = twist about the stem, sink = how far
     the base slides down, scale = shrink toward the base, tint and glow colour it.
     */
    private static final class Petals {
        /**
         * Per-petal arrays indexed 0..PETALS-1, all written by drawAll and read only in petals().
         */
        final float[] fold = new float[PETALS], yaw = new float[PETALS], sink = new float[PETALS];
        final float[] scale = new float[PETALS];
        final int[] tint = new int[PETALS];
        // inner-glow brightness per petal
        final float[] glow = new float[PETALS];
        /**
         * husk above 0 adds the husk layer in petals(). lift stops that much of the fold from
         * narrowing the petal width.
         */
        float husk, lift;

        /**
         * Defaults: yaw and sink 0, scale 1, glow 1, and tint -1 (opaque white), so untouched
         * petals render as plain open or closed shapes.
         */
        Petals(float bud) {
            java.util.Arrays.fill(fold, bud);
            java.util.Arrays.fill(scale, 1f);
            java.util.Arrays.fill(tint, -1);
            java.util.Arrays.fill(glow, 1f);
        }
    }

    /** Petal colour while burning: bright, then scorched, then near-black ash. */
    private static int burnTint(float y, int was) {
        // Zero or negative burn keeps the previous tint. Up to 0.45, blue and green drop toward a
        // scorched orange; beyond that, all channels fall to near-black ash. At y = 0.225, u = 0.5
        // gives (1, 0.825, 0.7); at y = 1 the colour is (0.16, 0.12, 0.10).
        if (y <= 0f) return was;
        float r, g, b;
        if (y < 0.45f) {
            float u = y / 0.45f;
            r = 1f; g = 1f - 0.35f * u; b = 1f - 0.60f * u;               // bright -> scorch
        } else {
            float u = (y - 0.45f) / 0.55f;
            r = Mth.lerp(u, 1f, 0.16f); g = Mth.lerp(u, 0.65f, 0.12f); b = Mth.lerp(u, 0.40f, 0.10f);
        }
        return ARGB.colorFromFloat(1f, r, g, b);
    }

    // ---------- the risen blast: a column rising out of the maw ----------
    private static void risenBlast(State s, PoseStack ps, SubmitNodeCollector collector, CameraRenderState cam, float pt) {
        // Nothing is drawn after 90 ticks or during a shadow pass. eyeY is scaled by size by hand
        // because the pose is not yet scaled.
        if (pt > 90f || ShaderCompat.shadowPass()) return;
        float eyeY = -1.5f * s.size;
        Vector3f right = FxDraw.right(cam.orientation), up = FxDraw.up(cam.orientation);
        // Camera position relative to the entity, which FxDraw.pillar takes when shaping the
        // column.
        Vec3 camRel = cam.pos.subtract(s.x, s.y, s.z);
        float grow = FxDraw.smooth(pt / 8f);
        float colFade = 1f - FxDraw.smooth((pt - 35f) / 45f);
        // Brightness flicker between 0.85 and 1, changing once per tick.
        float flick = 0.85f + 0.15f * FxDraw.hash(Mth.floor(s.ageInTicks) * 0.7f);
        // The column top rises to 120 units above eyeY within about 8 ticks.
        float h = eyeY + 120f * grow;
        // The fireball swells to radius 15 within 7 ticks, then fades between ticks 6 and 28.
        float ball = 1f - FxDraw.smooth((pt - 6f) / 22f);
        if (ball > 0f) {
            float br = 15f * FxDraw.smooth(pt / 7f);
            collector.order(3).submitCustomGeometry(ps, FxDraw.ORB, (pose, vc) -> FxDraw.sphere(pose, vc,
                    new Vec3(0, eyeY + br * 0.4, 0), br, s.ageInTicks * 0.05f, 0.4f,
                    FxDraw.shade(1f, 0.96f, 0.82f, ball), 10, 16));
        }
        // Two pillars: a wide outer column 18 units across with flicker, and a white core 7 across
        // at 80% of the height.
        collector.order(3).submitCustomGeometry(ps, FxDraw.STREAK.get(), (pose, vc) -> {
            FxDraw.pillar(pose, vc, 0.0, eyeY, h, 0.0, 18f * flick, camRel,
                    FxDraw.light(0.9f, 1f, 0.8f, colFade), FxDraw.light(0.6f, 1f, 0.45f, 0.25f * colFade));
            FxDraw.pillar(pose, vc, 0.0, eyeY, h * 0.8f, 0.0, 7f, camRel, FxDraw.light(1f, 1f, 1f, colFade),
                    FxDraw.light(0.9f, 1f, 0.9f, 0.5f * colFade));
        });
        collector.order(1).submitCustomGeometry(ps, FxDraw.GLOW.get(), (pose, vc) -> {
            // 26 billboards climb the column, shrinking from 22 at the base to 10 at the top, each
            // with its own hashed size and sideways wobble.
            for (int i = 0; i < 26; i++) {
                float k = i / 25f;
                float y = eyeY + 120f * k * grow;
                float size = (22f - 12f * k) * flick
                        * (0.75f + 0.25f * FxDraw.hash(i * 3.1f + Mth.floor(s.ageInTicks * 0.5f)));
                float wob = (FxDraw.hash(i * 1.7f + s.ageInTicks * 0.05f) - 0.5f) * 4f;
                FxDraw.billboard(pose, vc, new Vec3(wob, y, -wob * 0.5), right, up, size,
                        i * 0.7f + s.ageInTicks * 0.02f,
                        FxDraw.light(0.9f + 0.1f * k, 1f, 0.75f - 0.25f * k, colFade * (1.6f - 0.8f * k)));
            }
            // A 70-unit flash at the base fades over 30 ticks. It starts at 28 units and widens as
            // the column grows.
            float flash = 1f - FxDraw.smooth(pt / 30f);
            if (flash > 0f) {
                FxDraw.billboard(pose, vc, new Vec3(0, eyeY + 4.0, 0), right, up,
                        70f * (0.4f + 0.6f * grow), 0f, FxDraw.light(1f, 1f, 0.95f, 2f * flash));
            }
        });
        // expanding ground shockwave
        if (pt < 34f) {
            // An ease-out radius: at tick 15, x = 0.5 gives 1 - 0.25 = 0.75 and a radius of 48,
            // reaching 64 at tick 30. The band is 8 units wide, from r-7 to r+1.
            float r = 64f * (float) (1.0 - Math.pow(1.0 - Mth.clamp(pt / 30.0, 0.0, 1.0), 2.0));
            float a = 1f - FxDraw.smooth(pt / 34f);
            collector.order(3).submitCustomGeometry(ps, FxDraw.RING.get(), (pose, vc) ->
                    FxDraw.annulus(pose, vc, new Vec3(0, eyeY + 0.3, 0), new Vector3f(1, 0, 0), new Vector3f(0, 0, 1),
                            Math.max(0f, r - 7f), r + 1f, 72, 8f, 0f, FxDraw.light(1f, 0.82f, 0.55f, 1.4f * a)));
        }
    }

    // ---------- the abyss blast: a centred swelling sphere ----------
    private static void abyssBlast(State s, PoseStack ps, SubmitNodeCollector collector, CameraRenderState cam, float pt) {
        // Skipped after 140 ticks or in a shadow pass. The sphere grows to radius 140 over 30
        // ticks and fades between ticks 40 and 140.
        if (pt > 140f || ShaderCompat.shadowPass()) return;
        float eyeY = -1.5f * s.size;
        Vector3f right = FxDraw.right(cam.orientation), up = FxDraw.up(cam.orientation);
        float growK = FxDraw.smooth(pt / 30f), fade = 1f - FxDraw.smooth((pt - 40f) / 100f);

        float R = 140f * growK;
        collector.order(3).submitCustomGeometry(ps, FxDraw.ORB, (pose, vc) ->
                FxDraw.sphere(pose, vc, new Vec3(0, eyeY + R * 0.25, 0), R, s.ageInTicks * 0.02f, 0.30f,
                        FxDraw.shade(1f, 0.9f, 0.7f, fade), 12, 20));

        // flares scale with the sphere so they emerge from it
        collector.order(1).submitCustomGeometry(ps, FxDraw.GLOW.get(), (pp, vc) -> {
            // Both flares are sized by growK, so they start at zero and grow with the sphere.
            FxDraw.billboard(pp, vc, new Vec3(0, eyeY + 25.0 * growK, 0), right, up, 300f * growK, 0f,
                    FxDraw.light(1f, 0.95f, 0.85f, 1.5f * fade));
            FxDraw.billboard(pp, vc, new Vec3(0, eyeY + 10.0 * growK, 0), right, up, 150f * growK, 0.3f,
                    FxDraw.light(1f, 0.75f, 0.4f, fade));
        });
    }

    // ---------- Burnt stalk with a budding seed ----------
    private static void stalk(State s, PoseStack ps, SubmitNodeCollector collector, float t, float bt, int light) {
        // Growth starts at burn tick 60 and completes by 360. Phase 14's huge bt shows it fully
        // grown at once.
        float grow = FxDraw.smooth((bt - 60f) / 300f);
        if (grow <= 0f) return;
        int N = 14;                                            // segments
        float h = 14f * grow;
        Vec3[] pts = new Vec3[N + 1]; float[] rr = new float[N + 1];
        for (int k = 0; k <= N; k++) {
            float fr = k / (float) N;
            // Points run from y = -9 up to the height h. The sideways bend grows with fr, so the
            // base is straight and the top crooked.
            pts[k] = new Vec3(0.9 * Mth.sin(fr * 2.6f) * fr, -9f + (h + 9f) * fr, 0.7 * Mth.sin(fr * 3.3f + 1f) * fr);
            // Radius tapers from 3.7 at the base to 1 at the tip, with bumps that vanish toward
            // the tip.
            rr[k] = 2.7f * (1f - fr) + 1f + 0.25f * Math.max(0f, Mth.sin(fr * 23f)) * (1f - fr); // gnarled, tapering
        }
        int bark = ARGB.colorFromFloat(1f, 0.20f, 0.16f, 0.14f);  // blackened bark
        collector.submitCustomGeometry(ps, BloomDraw.P.tentacle, (pose, vc) ->
                BloomDraw.tube(pose, vc, pts, rr, 12, 1, 0.2f, 0f, light, bark));
        // the seed: a small closed bloom at the tip
        float seed = FxDraw.smooth((bt - 600f) / 80f);
        if (seed <= 0f) return;
        Vec3 top = pts[N];
        ps.pushPose();
        ps.translate(top.x, top.y - 0.6, top.z);
        // Scale 0.12 turns the 40-unit petal reach into about 4.8 units on top of the stalk.
        float sc = 0.12f * seed;
        ps.scale(sc, sc * (0.8f + 0.2f * seed), sc);
        // A half-speed heartbeat, with glow from 25% to full.
        float beat = BloomShape.heartbeat(s.ageInTicks * 0.5f);
        int g = (int) (255 * (0.25f + 0.75f * Math.min(1f, beat)));
        Petals pp = new Petals(1f);                                      // closed petals
        petals(ps, collector, t, 0f, 0f, pp, light, ARGB.color(255, g, g, g));
        ps.popPose();

    }

    /**
     Draws the petals from their per-petal state. Each petal is a closed solid: a top
     and bottom surface grid bent by {@code fold}, yawed by {@code yaw}, slid down by
     {@code sink} and scaled toward its base by {@code scale}, joined by a skirt.
     A fully-lit additive pass adds the glow on the top surface.
     */
    private static void petals(PoseStack ps, SubmitNodeCollector collector,
                               float t, float breath, float frenzy, Petals pp, int light, int pulse) {
        // The petal roots sit at radius 9.6, just outside the mouth lip (about 9.4).
        float ri = 9.6f;      // inner radius where the petals root
        float reach = 40f;    // outer radius of the petal tips
        int nu = NU, nv = NV;

        // Build each petal's surface grid once, shared between the lit and glow passes.
        Vec3[][][] top = new Vec3[PETALS][][];
        Vec3[][][] bot = new Vec3[PETALS][][];
        for (int k = 0; k < PETALS; k++) {
            // a fully shrunk petal is skipped
            if (pp.scale[k] <= 0.01f) continue;
            top[k] = new Vec3[nu + 1][nv + 1];
            bot[k] = new Vec3[nu + 1][nv + 1];
            // Petals are spread 72 degrees apart with a 0.2 rad offset, plus any twist from
            // tearing or dragging.
            float base = k * Mth.TWO_PI / PETALS + 0.20f + pp.yaw[k];
            Vec3 out = new Vec3(Mth.cos(base), 0, Mth.sin(base));
            Vec3 side = new Vec3(-out.z, 0, out.x);
            // Flap adds up to 3.6 units of lift at the tip while thrashing, with a different phase
            // per petal.
            float flap = frenzy * Mth.sin(t * 0.85f + k * 1.7f) * 2.8f
                    + frenzy * Mth.sin(t * 1.9f + k) * 0.8f;
            // Fold becomes a lean angle: fold 1 tilts the petal up 1.35 rad (about 77 degrees),
            // and negative folds tilt it down.
            float lean = pp.fold[k] * 1.35f, cl = Mth.cos(lean), sl = Mth.sin(lean);
            Vec3 ring = out.scale(ri).add(0, -pp.sink[k], 0);  // petal root
            float bud = pp.scale[k];                        // whole petal shrinks toward `ring`
            for (int i = 0; i <= nu; i++) {
                float u = i / (float) nu;
                // Folding narrows the petal by up to 55%, but only for the part of the fold above
                // lift.
                float w = petalHalf(u) * (1f - 0.55f * Math.max(0f, pp.fold[k] - pp.lift));
                // thick at the root, thin at the tip
                float hh = 3.2f * (1f - u) + 0.7f;
                for (int j = 0; j <= nv; j++) {
                    // v runs from -1 at one edge to 1 at the other, so v*v is 0 on the midline and
                    // 1 at the edges.
                    float v = j / (float) nv * 2f - 1f;
                    float d = u * (reach - ri);          // out along the petal
                    // Height profile: it drops toward the tip, bulges along the midline, curls the
                    // edges up near the tip, and adds breath and flap. k * 0.04 stacks the petals
                    // slightly to avoid overlapping faces fighting.
                    float yy = 1.6f * (1f - u)
                            - 3.0f * u * u
                            + 1.4f * (1f - v * v) * (1f - 0.5f * u)
                            + 1.6f * v * v * u          // edges curl up toward the tip
                            + breath * 0.5f * u + flap * u * u + k * 0.04f;
                    float yb = yy - hh * (1f - 0.35f * v * v); // bottom surface
                    // Rotates (distance, height) by the lean angle in the plane of the out axis
                    // and vertical, for both skins alike so the thickness is kept.
                    double gh = d * cl - yy * sl, uy = d * sl + yy * cl;   // top skin, bent by the fold
                    double gb = d * cl - yb * sl, ubb = d * sl + yb * cl;  // bottom skin, same bend
                    Vec3 ptop = out.scale(ri + gh).add(side.scale(v * w)).add(0, uy - pp.sink[k], 0);
                    // The bottom skin is 4% narrower, so its edges tuck inside the top skin.
                    Vec3 pbot = out.scale(ri + gb).add(side.scale(v * w * 0.96f)).add(0, ubb - pp.sink[k], 0);
                    // A partly shrunk petal is scaled toward its root point. At exactly 1 the
                    // point is used as built.
                    top[k][i][j] = bud == 1f ? ptop : ring.add(ptop.subtract(ring).scale(bud));
                    bot[k][i][j] = bud == 1f ? pbot : ring.add(pbot.subtract(ring).scale(bud));
                }
            }
        }

        // lit, shaded body of each petal
        collector.submitCustomGeometry(ps, BloomDraw.P.petal, (pose, vc) -> {
            for (int k = 0; k < PETALS; k++) {
                if (top[k] == null) continue;
                int tint = pp.tint[k];
                grid(pose, vc, top[k], false, light, tint);
                grid(pose, vc, bot[k], true, light, tint);
                skirt(pose, vc, top[k], bot[k], light, tint);
            }
        });
        // fully-lit additive glow, lifted a touch above the top surface
        collector.order(1).submitCustomGeometry(ps, BloomDraw.P.petalGlow.get(), (pose, vc) -> {
            for (int k = 0; k < PETALS; k++) {
                if (top[k] == null || pp.glow[k] <= 0.01f) continue;
                // The glow pass uses full-bright light (15728880) and the pulse colour dimmed by
                // this petal's glow. Petals with glow at or below 0.01 are skipped.
                grid(pose, vc, lift(top[k], 0.04), false, 15728880, scaleColor(pulse, pp.glow[k]));
            }
        });
        // husk layer over the same surfaces
        if (pp.husk > 0f) {
            // The husk pass redraws the same surfaces offset 0.025 outward on each side, so the
            // husk layer lies just outside the petal.
            RenderType huskRT = BloomDraw.husk(pp.husk);
            collector.submitCustomGeometry(ps, huskRT, (pose, vc) -> {
                for (int k = 0; k < PETALS; k++) {
                    if (top[k] == null) continue;
                    int tint = pp.tint[k];
                    grid(pose, vc, lift(top[k], 0.025), false, light, tint);
                    grid(pose, vc, lift(bot[k], -0.025), true, light, tint);
                    skirt(pose, vc, lift(top[k], 0.025), lift(bot[k], -0.025), light, tint);
                }
            });
        }
    }

    /** Scale the RGB of a packed ARGB colour by k; the alpha is kept. */
    private static int scaleColor(int argb, float k) {
        // Near-1 factors return the colour as it is. Otherwise each channel is truncated, so grey
        // 255 at k = 0.5 becomes 127.
        if (k >= 0.999f) return argb;
        int r = (int) (ARGB.red(argb) * k), gr = (int) (ARGB.green(argb) * k), b = (int) (ARGB.blue(argb) * k);
        return ARGB.color(ARGB.alpha(argb), r, gr, b);
    }

    /** Half-width of the petal at fraction u along it: a broad swell then a narrowing to a point. */
    private static float petalHalf(float u) {
        // At u = 0 the half-width is 55% of 15.5. The second branch gives exactly 15.5 at u = 0.55
        // and 15.5 x sqrt(0.04) = 3.1 at u = 1, so the tip is narrow but not a point.
        float wd = 15.5f;
        if (u < 0.55f) return wd * (0.55f + 0.45f * FxDraw.smooth(u / 0.55f)); // bulged base
        float s = (u - 0.55f) / 0.45f;
        return wd * (float) Math.sqrt(Math.max(0.0, 1.0 - s * s * 0.96)); // soft taper to the point
    }

    /** Copy a vertex grid with every point raised by {@code dy}. */
    private static Vec3[][] lift(Vec3[][] g, double dy) {
        // Builds new arrays and leaves the input grid untouched, because top and bot are shared by
        // several passes.
        Vec3[][] out = new Vec3[g.length][];
        for (int i = 0; i < g.length; i++) {
            out[i] = new Vec3[g[i].length];
            for (int j = 0; j < g[i].length; j++) out[i][j] = g[i][j].add(0, dy, 0);
        }
        return out;
    }

    /**
     * The normal comes from central differences, one-sided at the grid edges. A degenerate cell
     * falls back to straight up, or straight down when flipped. The result is then turned to face
     * up, or down for the bottom skin.
     */
    private static Vec3 gridNormal(Vec3[][] g, int i, int j, boolean flip) {
        Vec3 du = g[Math.min(g.length - 1, i + 1)][j].subtract(g[Math.max(0, i - 1)][j]);
        Vec3 dv = g[i][Math.min(g[i].length - 1, j + 1)].subtract(g[i][Math.max(0, j - 1)]);
        Vec3 n = dv.cross(du);
        if (n.lengthSqr() < 1.0E-10) return new Vec3(0, flip ? -1 : 1, 0);
        n = n.normalize();
        return (n.y < 0) != flip ? n.scale(-1) : n; // face up, or down for the bottom surface
    }

    /** Emit a surface grid as quads. */
    private static void grid(PoseStack.Pose pose, VertexConsumer vc, Vec3[][] g, boolean flip, int light) {
        grid(pose, vc, g, flip, light, -1);
    }

    /**
     * u runs across the width (j) and v along the length (i). Each cell gives four vertices with
     * per-vertex normals, so shading is smooth over the surface.
     */
    private static void grid(PoseStack.Pose pose, VertexConsumer vc, Vec3[][] g, boolean flip, int light, int tint) {
        for (int i = 0; i < g.length - 1; i++)
            for (int j = 0; j < g[i].length - 1; j++) {
                float u0 = j / (float) (g[i].length - 1), u1 = (j + 1) / (float) (g[i].length - 1);
                float v0 = i / (float) (g.length - 1), v1 = (i + 1) / (float) (g.length - 1);
                BloomDraw.vertex(pose, vc, g[i][j],     gridNormal(g, i, j, flip),         u0, v0, light, tint);
                BloomDraw.vertex(pose, vc, g[i + 1][j], gridNormal(g, i + 1, j, flip),     u0, v1, light, tint);
                BloomDraw.vertex(pose, vc, g[i + 1][j + 1], gridNormal(g, i + 1, j + 1, flip), u1, v1, light, tint);
                BloomDraw.vertex(pose, vc, g[i][j + 1], gridNormal(g, i, j + 1, flip),     u1, v0, light, tint);
            }
    }

    /**
     Close the petal's two surfaces along its edges (both sides, tip and root) so it
     reads as a solid slab. Normals come from the cross product and are flipped to
     point outward.
     */
    private static void skirt(PoseStack.Pose pose, VertexConsumer vc, Vec3[][] top, Vec3[][] bot, int light, int tint) {
        // The skirt needs top and bot with identical dimensions, as petals() builds them.
        int nu = top.length - 1; // petal length segments
        // side edges, root to tip
        for (int i = 0; i < nu; i++)
            for (int side = 0; side <= 1; side++) {
                // Only the two outer columns, j = 0 and the last, form the side walls.
                int j = (side == 0) ? 0 : (top[0].length - 1);
                Vec3 a = top[i][j], b = top[i + 1][j], c = bot[i + 1][j], d = bot[i][j];
                Vec3 n = b.subtract(a).cross(d.subtract(a)).normalize();
                // A vector from the opposite edge to this one points outward, and the normal is
                // flipped to agree with it.
                Vec3 out = top[i][j].subtract(top[i][top[0].length - 1 - j]);
                if (n.dot(out) < 0) n = n.scale(-1);
                quad(pose, vc, a, b, c, d, n, i / (float) nu, (i + 1) / (float) nu, light, tint);
            }
        // tip edge i=nu: connect top[nu] edge to bot[nu] edge
        int nv = top[nu].length - 1;
        for (int j = 0; j < nv; j++) {
            Vec3 a = top[nu][j], b = top[nu][j + 1], c = bot[nu][j + 1], d = bot[nu][j];
            Vec3 n = b.subtract(a).cross(d.subtract(a)).normalize();
            // The tip normal is turned to point from the root toward the tip, and the root normal
            // the opposite way.
            if (n.dot(top[nu][j].subtract(top[0][j])) < 0) n = n.scale(-1);
            quad(pose, vc, a, b, c, d, n, j / (float) nv, (j + 1) / (float) nv, light, tint);
            // root edge
            Vec3 ra = top[0][j], rb = top[0][j + 1], rc = bot[0][j + 1], rd = bot[0][j];
            Vec3 rn = rb.subtract(ra).cross(rd.subtract(ra)).normalize();
            if (rn.dot(top[0][j].subtract(top[nu][j])) < 0) rn = rn.scale(-1);
            quad(pose, vc, ra, rb, rc, rd, rn, j / (float) nv, (j + 1) / (float) nv, light, tint);
        }
    }

    private static void quad(PoseStack.Pose pose, VertexConsumer vc, Vec3 a, Vec3 b, Vec3 c, Vec3 d, Vec3 n,
                             float u0, float u1, int light, int tint) {
        // Skirt quads take the texture band from v 0.96 to 1, with u following the position along
        // the edge.
        BloomDraw.vertex(pose, vc, a, n, u0, 0.96f, light, tint);
        BloomDraw.vertex(pose, vc, b, n, u1, 0.96f, light, tint);
        BloomDraw.vertex(pose, vc, c, n, u1, 1f, light, tint);
        BloomDraw.vertex(pose, vc, d, n, u0, 1f, light, tint);
    }

    // ---------- Husk: charred rim, tentacle stubs and a cooling ember ring ----------
    private static void huskRim(State s, PoseStack ps, SubmitNodeCollector collector,
                               CameraRenderState cam, float t, float pt, int light) {
        // The charred rim sits at radius 9.2 with two sine jags, just inside where the lip would
        // be.
        float r0 = 9.2f;
        int n = RIM;
        Vec3[] ring = new Vec3[n + 1];
        float[] rr = new float[n + 1];
        for (int i = 0; i <= n; i++) {
            float a = i * Mth.TWO_PI / n;
            float jag = 0.35f * Mth.sin(a * 7f) + 0.25f * Mth.sin(a * 13f + 1f);
            ring[i] = new Vec3(Mth.cos(a) * (r0 + jag), -0.6 + 0.2 * Mth.sin(a * 5f), Mth.sin(a) * (r0 + jag));
            rr[i] = 0.9f + 0.3f * Mth.sin(a * 9f);
        }
        // The last radius copies the first, so the tube closes without a step at the seam.
        rr[n] = rr[0];
        int charred = ARGB.colorFromFloat(1f, 0.2f, 0.16f, 0.15f);
        collector.submitCustomGeometry(ps, BloomDraw.husk(1f), (pose, vc) ->
                BloomDraw.tube(pose, vc, ring, rr, 8, 0.25f, 0f, light, charred));

        // short charred stubs where the tentacles were
        int boneN = 8; float ringR = BloomShape.ringR(2), th2 = BloomShape.tentacleThick(2);
        Vec3[][] bones = new Vec3[boneN][]; float[][] bsr = new float[boneN][];
        for (int b = 0; b < boneN; b++) {
            double a = (b + 0.5) * Math.PI * 2 / boneN + 0.31;
            Vec3 root = new Vec3(Math.cos(a) * ringR, -0.5, Math.sin(a) * ringR);
            Vec3 out = new Vec3(Math.cos(a), 0, Math.sin(a));
            float ht = 1.6f + 1.2f * FxDraw.hash(b * 3.7f);
            bones[b] = new Vec3[]{root.add(0, -0.6, 0), root.add(out.scale(0.4)).add(0, ht * 0.6, 0), root.add(out.scale(0.7)).add(0, ht, 0)};
            bsr[b] = new float[]{3.4f * th2, 3.0f * th2, 2.2f * th2};
        }
        collector.submitCustomGeometry(ps, BloomDraw.husk(1f), (pose, vc) -> {
            for (int b = 0; b < boneN; b++) BloomDraw.tube(pose, vc, bones[b], bsr[b], 10, 0.3f, b * 0.3f, light, charred);
        });

        // ember ring around the rim that cools over time
        float scorch = 1f - FxDraw.smooth(pt / 4800f);
        if (scorch > 0.01f && !ShaderCompat.shadowPass()) {
            float flk = 0.7f + 0.3f * Mth.sin(t * 0.11f) * Mth.sin(t * 0.037f + 1.0f);

            // With solidFx an opaque ring is drawn whose width shrinks from 0.86 to 0.36 as it
            // cools. Otherwise two flickering additive rings are drawn, slowly counter-rotating.
            if (FxDraw.solidFx()) {
                int fence = FxDraw.light(1.0f, 0.38f, 0.08f, 1.0f);
                float o = 0.18f + 0.25f * scorch;
                collector.order(3).submitCustomGeometry(ps, FxDraw.SOLID, (pose, vc) ->
                        FxDraw.annulus(pose, vc, new Vec3(0, -0.05, 0), new Vector3f(1, 0, 0), new Vector3f(0, 0, 1), r0 - o, r0 + o, 64, 1.0f, 0f, fence));
            } else {
                int fRing = FxDraw.light(1f, 0.42f, 0.10f, 1.4f * scorch * flk), fLip = FxDraw.light(1f, 0.25f, 0.05f, 0.8f * scorch * flk);
                collector.order(1).submitCustomGeometry(ps, FxDraw.RING.get(), (pose, vc) -> {
                    FxDraw.annulus(pose, vc, new Vec3(0, 0, 0), new Vector3f(1, 0, 0), new Vector3f(0, 0, 1), r0 - 1.6f, r0 + 1.1f, 72, 9.0f, t * 0.002f, fRing);
                    FxDraw.annulus(pose, vc, new Vec3(0, -1.2, 0), new Vector3f(1, 0, 0), new Vector3f(0, 0, 1), r0 - 3.0f, r0 - 0.5f, 72, 5.0f, -t * 0.003f, fLip);
                });
            }
        }

    }

    /** Throat radius at depth fraction fr, narrowing downward and rippling while chewing. */
    private static float throatR(float fr, float t, float f) {
        // Radius 9 at the lip and 9 x 0.22 = 1.98 at the floor. While chewing, a travelling ripple
        // of up to 7% runs down the wall.
        float r = 9f * (1f - 0.78f * (float) Math.pow(fr, 0.8));
        return r * (1f + 0.07f * f * Mth.sin(fr * 9f - t * 0.16f));
    }

    /** The drawn throat radius at depth fr: linear between the drawn rings. */
    private static float drawnThroatR(float fr, float t, float f) {
        // Matches the faceted wall rather than the smooth curve. At fr = 0.8, pad = 9.6 and kk =
        // 9, so it blends 60% of the way from ring 9 to ring 10. The min keeps fr = 1 inside the
        // last interval.
        float pad = fr * THROAT_RINGS;
        int kk = Math.min(THROAT_RINGS - 1, Mth.floor(pad));
        return Mth.lerp(pad - kk, throatR(kk / (float) THROAT_RINGS, t, f), throatR((kk + 1) / (float) THROAT_RINGS, t, f));
    }

    /** Height of the pool surface; the rim (rf = 1) stays still. */
    private static float heave(float x, float z, float rf, float ang, float t, float s) {
        // free is 1 at the centre and 0 at the rim, so the edge of the pool stays fixed against
        // the wall. s adds a slow tilt-like swell.
        float free = 1f - rf * rf;
        return free * (0.16f * Mth.sin(t * 0.09f + x * 1.3f) * Mth.cos(t * 0.07f + z * 1.1f)
                + s * Mth.sin(t * 0.05f + ang));
    }

    /** The acid pool in the throat, with rising bubbles and a glowing froth layer. */
    private static void acid(PoseStack ps, SubmitNodeCollector collector,
                             float t, float f, int light, int pulse, int tint) {
        // frost zeroes the time and heave, so the pool is flat and still, and the bubbles and glow
        // are skipped.
        boolean frost = tint != -1;
        final float Y0 = -12.8f;
        // The pool extends 2% past the drawn wall, so no gap shows between surface and wall.
        float pad = drawnThroatR(POOL_F, t, f) * 1.02f;
        // The heave amplitude grows with chew, from 0.08 to 0.30.
        float lift = frost ? 0f : 0.08f + 0.22f * f, wt = frost ? 0f : t;
        Vec3[][] surf = new Vec3[POOL_RINGS + 1][RIM + 1];
        for (int k = 0; k <= POOL_RINGS; k++) {
            float fr = k / (float) POOL_RINGS;
            for (int i = 0; i <= RIM; i++) {
                float ang = i * Mth.TWO_PI / RIM;
                float x = Mth.cos(ang) * pad * fr, z = Mth.sin(ang) * pad * fr;
                surf[k][i] = new Vec3(x, Y0 + (frost ? 0f : heave(x, z, fr, ang, wt, lift)), z);
            }
        }
        // Two slow rotations of the texture: the body turns one way, and the froth turns the other
        // way 1.6 times faster.
        float sw = wt * 0.004f, cs = Mth.cos(sw), ss = Mth.sin(sw), cr = Mth.cos(-sw * 1.6f), sr = Mth.sin(-sw * 1.6f);
        // The pool is lit at least at level (11, 0) unless frozen, in which case it keeps the
        // body's light and tint.
        int gLight = frost ? light : LightCoordsUtil.max(light, LightCoordsUtil.pack(11, 0));
        int intake = frost ? tint : -1;
        Vec3 up = new Vec3(0, 1, 0);
        collector.submitCustomGeometry(ps, BloomDraw.P.acid, (pose, vc) -> {
            for (int k = 0; k < POOL_RINGS; k++)
                for (int i = 0; i < RIM; i++) {
                    Vec3 a = surf[k + 1][i], b = surf[k][i], c = surf[k][i + 1], d = surf[k + 1][i + 1];
                    acidVertex(pose, vc, a, up, cs, ss, wt * 0.0015f, gLight, intake);
                    acidVertex(pose, vc, b, up, cs, ss, wt * 0.0015f, gLight, intake);
                    acidVertex(pose, vc, c, up, cs, ss, wt * 0.0015f, gLight, intake);
                    acidVertex(pose, vc, d, up, cs, ss, wt * 0.0015f, gLight, intake);
                }
            if (frost) return;
            // bubbles swell as domes before they pop
            for (int j = 0; j < BUBBLES; j++) {
                float[] b = bubble(j, wt, pad, lift);
                // In the first 82% of its cycle a bubble is a dome; after that it is drawn only as
                // a ring in the glow pass.
                if (b[3] >= 0.82f) continue;
                float rb = b[4] * FxDraw.smooth(b[3] / 0.82f) * (1f + 0.06f * Mth.sin(wt * 0.9f + j));
                if (rb < 0.02f) continue;
                Vec3[][] dome = new Vec3[4][9];
                Vec3[][] nrm = new Vec3[4][9];
                for (int q = 0; q < 4; q++) {
                    // Four latitude rings from 0 to 90 degrees with 9 longitudes form a
                    // hemisphere, squashed to 85% height and sunk 18% of its radius into the
                    // surface.
                    float lat = q * 1.5707964f / 3f;
                    for (int i = 0; i <= 8; i++) {
                        float lon = i * Mth.TWO_PI / 8f;
                        Vec3 n = new Vec3(Mth.cos(lon) * Mth.cos(lat), Mth.sin(lat), Mth.sin(lon) * Mth.cos(lat));
                        nrm[q][i] = n;
                        dome[q][i] = new Vec3(b[0] + n.x * rb, b[1] - rb * 0.18f + n.y * rb * 0.85f, b[2] + n.z * rb);
                    }
                }
                for (int q = 0; q < 3; q++)
                    for (int i = 0; i < 8; i++) {
                        acidVertex(pose, vc, dome[q][i], nrm[q][i], cs, ss, wt * 0.0015f, gLight, intake);
                        acidVertex(pose, vc, dome[q + 1][i], nrm[q + 1][i], cs, ss, wt * 0.0015f, gLight, intake);
                        acidVertex(pose, vc, dome[q + 1][i + 1], nrm[q + 1][i + 1], cs, ss, wt * 0.0015f, gLight, intake);
                        acidVertex(pose, vc, dome[q][i + 1], nrm[q][i + 1], cs, ss, wt * 0.0015f, gLight, intake);
                    }
            }
        });
        if (frost) return;
        // The froth brightness follows the heartbeat through the green channel of pulse, kept
        // between 45% and 100% of a slow wave.
        float heart = (pulse >> 8 & 0xff) / 255f;
        float glowK = Mth.clamp((0.6f + 0.22f * Mth.sin(wt * 0.06f) + 0.18f * Mth.sin(wt * 0.13f + 1f))
                * (0.45f + 0.55f * heart), 0f, 1f);
        int gl = (int) (255f * glowK);
        int froth = ARGB.color(255, gl, gl, gl);
        collector.order(1).submitCustomGeometry(ps, BloomDraw.P.acidGlow.get(), (pose, vc) -> {
            float lift2 = 0.035f;
            for (int k = 0; k < POOL_RINGS; k++) for (int i = 0; i < RIM; i++) {
                Vec3 a = surf[k + 1][i].add(0, lift2, 0), b = surf[k][i].add(0, lift2, 0),
                     c = surf[k][i + 1].add(0, lift2, 0), d = surf[k + 1][i + 1].add(0, lift2, 0);
                acidVertex(pose, vc, a, up, cr, sr, -wt * 0.002f, 15728880, froth);
                acidVertex(pose, vc, b, up, cr, sr, -wt * 0.002f, 15728880, froth);
                acidVertex(pose, vc, c, up, cr, sr, -wt * 0.002f, 15728880, froth);
                acidVertex(pose, vc, d, up, cr, sr, -wt * 0.002f, 15728880, froth);
            }
            // popped bubbles leave a spreading, fading ring
            for (int j = 0; j < BUBBLES; j++) {
                float[] b = bubble(j, wt, pad, lift);
                if (b[3] < 0.82f) continue;
                // The ring spreads from the bubble's size to 3.2 times it over the last 18% of the
                // cycle, fading as it goes.
                float ring = (b[3] - 0.82f) / 0.18f;
                float ri_ = b[4] * (1f + 2.2f * ring), ro_ = ri_ + 0.14f + 0.1f * ring;
                int hazey = (int) (255 * (1 - ring) * glowK);
                int ainner = ARGB.color(255, hazey, hazey, hazey);
                for (int i = 0; i < 12; i++) {
                    float a0 = i * Mth.TWO_PI / 12f, a1 = (i + 1) * Mth.TWO_PI / 12f;
                    float yb = b[1] + lift2 + 0.01f;
                    Vec3 p0 = new Vec3(b[0] + Mth.cos(a0) * ro_, yb, b[2] + Mth.sin(a0) * ro_);
                    Vec3 p1 = new Vec3(b[0] + Mth.cos(a0) * ri_, yb, b[2] + Mth.sin(a0) * ri_);
                    Vec3 p2 = new Vec3(b[0] + Mth.cos(a1) * ri_, yb, b[2] + Mth.sin(a1) * ri_);
                    Vec3 p3 = new Vec3(b[0] + Mth.cos(a1) * ro_, yb, b[2] + Mth.sin(a1) * ro_);
                    acidVertex(pose, vc, p0, up, cr, sr, 0.37f * j, 15728880, ainner);
                    acidVertex(pose, vc, p1, up, cr, sr, 0.37f * j, 15728880, ainner);
                    acidVertex(pose, vc, p2, up, cr, sr, 0.37f * j, 15728880, ainner);
                    acidVertex(pose, vc, p3, up, cr, sr, 0.37f * j, 15728880, ainner);
                }
            }
        });
    }

    /** Bubble j at time t: {x, y, z, phase of its cycle, size}. */
    private static float[] bubble(int j, float t, float r, float lift) {
        // Each bubble lives 46 to 96 ticks with a hashed start offset. Every new cycle changes the
        // seed, so it reappears somewhere else.
        float life = 46f + 50f * FxDraw.hash(j * 1.31f);
        float a = t / life + FxDraw.hash(j * 7.7f);
        int cycle = Mth.floor(a);
        float ph = a - cycle;
        float seed = j * 13.1f + cycle * 3.7f;
        // The square root spreads positions evenly by area within 72% of the pool radius.
        float ri = 0.72f * (float) Math.sqrt(FxDraw.hash(seed));
        float ang = Mth.TWO_PI * FxDraw.hash(seed + 1.9f);
        float x = Mth.cos(ang) * r * ri, z = Mth.sin(ang) * r * ri;
        float y = -12.8f + heave(x, z, ri, ang, t, lift);
        // Returns {x, y, z, cycle fraction 0..1, size 0.25..0.6}. y rides the same heave as the
        // pool surface.
        return new float[]{x, y, z, ph, 0.25f + 0.35f * FxDraw.hash(seed + 4.4f)};
    }

    /** Pool vertex with a rotated, scrolling planar UV. */
    private static void acidVertex(PoseStack.Pose pose, VertexConsumer vc, Vec3 p, Vec3 n, float c, float s, float d,
                                   int light, int color) {
        // Planar UV from world x and z, rotated by the cos/sin pair and scrolled by d. That is why
        // the pool and froth need no separate texture coordinates.
        float u = (float) (p.x * c - p.z * s) * 0.16f + d;
        float v = (float) (p.x * s + p.z * c) * 0.16f + d * 0.7f;
        BloomDraw.vertex(pose, vc, p, n, u, v, light, color);
    }

    private static void mouth(PoseStack ps, SubmitNodeCollector collector, CameraRenderState cam, float t,
                              float chew, float f, int light, int pulse, float gape, int tint) {
        ps.pushPose();
        // A full gape widens the mouth 14% in x and z only; depth is unchanged.
        float wide = 1f + 0.14f * gape;
        ps.scale(wide, 1f, wide);
        mouthAt(ps, collector, cam, t, chew, f, light, pulse, tint);
        ps.popPose();
    }

    /** The maw: lip, throat wall with its floor, acid pool, glow and rings of teeth. */
    private static void mouthAt(PoseStack ps, SubmitNodeCollector collector, CameraRenderState cam, float t,
                                float chew, float f, int light, int pulse, int tint) {
        Vec3[] lip = new Vec3[RIM + 1];
        float[] lipR = new float[RIM + 1];
        for (int i = 0; i <= RIM; i++) {
            float a = i * Mth.TWO_PI / RIM;
            // Chewing ripples the lip radius by up to 0.35 around the base of 9.4.
            float r = 9.4f + 0.35f * chew * Mth.sin(t * 0.11f + a * 3f);
            lip[i] = new Vec3(Mth.cos(a) * r, 0.5 + 0.25 * Mth.sin(a * 5f + t * 0.07f), Mth.sin(a) * r);
            lipR[i] = 1.6f + 0.25f * Mth.sin(a * 7f);
        }
        lipR[RIM] = lipR[0];
        Vec3[][] wall = new Vec3[THROAT_RINGS + 1][RIM + 1];
        for (int k = 0; k <= THROAT_RINGS; k++) {
            float fr = k / (float) THROAT_RINGS;
            // The wall is built with chew as its ripple strength, and the teeth below use the same
            // call so they stay on the wall.
            float r = throatR(fr, t, chew);
            float y = -fr * THROAT_DEPTH;
            for (int i = 0; i <= RIM; i++) {
                float a = i * Mth.TWO_PI / RIM;
                wall[k][i] = new Vec3(Mth.cos(a) * r, y, Mth.sin(a) * r);
            }
        }
        int floorTint = BloomDraw.P.floor;
        collector.submitCustomGeometry(ps, BloomDraw.P.maw, (pose, vc) -> {
            BloomDraw.tube(pose, vc, lip, lipR, 10, 0.25f, 0f, light, tint);
            for (int k = 0; k < THROAT_RINGS; k++)
                for (int i = 0; i < RIM; i++) {
                    Vec3 a = wall[k][i], b = wall[k + 1][i], c = wall[k + 1][i + 1], d = wall[k][i + 1];
                    // The normal points inward and upward, which lights the inner face of the
                    // throat.
                    Vec3 n = new Vec3(-a.x, 1.5, -a.z).normalize();
                    // The texture wraps four times around and advances half a repeat per ring.
                    float u0 = i * 4f / RIM, u1 = (i + 1) * 4f / RIM;
                    float v0 = k * 0.5f, v1 = (k + 1) * 0.5f;
                    BloomDraw.vertex(pose, vc, a, n, u0, v0, light, tint);
                    BloomDraw.vertex(pose, vc, b, n, u0, v1, light, tint);
                    BloomDraw.vertex(pose, vc, c, n, u1, v1, light, tint);
                    BloomDraw.vertex(pose, vc, d, n, u1, v0, light, tint);
                }
            // throat floor as a fan of degenerate quads
            Vec3 floor = new Vec3(0, -17, 0);
            for (int i = 0; i < RIM; i++) {
                Vec3 a = wall[THROAT_RINGS][i], b = wall[THROAT_RINGS][i + 1];
                Vec3 n = new Vec3(0, 1, 0);
                BloomDraw.vertex(pose, vc, a, n, 0f, 6f, light, floorTint);
                BloomDraw.vertex(pose, vc, floor, n, 0.5f, 6.5f, light, floorTint);
                BloomDraw.vertex(pose, vc, floor, n, 0.5f, 6.5f, light, floorTint);
                BloomDraw.vertex(pose, vc, b, n, 1f, 6f, light, floorTint);
            }
        });
        acid(ps, collector, t, chew, light, pulse, tint);
        collector.order(1).submitCustomGeometry(ps, BloomDraw.P.mawGlow.get(), (pose, vc) -> {
            // The glow skips the top two rings and is pulled 1.5% inward to sit on the wall,
            // scrolling downward with time.
            for (int k = 2; k < THROAT_RINGS; k++)
                for (int i = 0; i < RIM; i++) {
                    Vec3 a = wall[k][i].scale(0.985), b = wall[k + 1][i].scale(0.985),
                         c = wall[k + 1][i + 1].scale(0.985), d = wall[k][i + 1].scale(0.985);
                    Vec3 n = new Vec3(-a.x, 1.5, -a.z).normalize();
                    float u0 = i * 4f / RIM, u1 = (i + 1) * 4f / RIM;
                    float v0 = k * 0.5f - t * 0.01f, v1 = (k + 1) * 0.5f - t * 0.01f;
                    BloomDraw.vertex(pose, vc, a, n, u0, v0, 15728880, pulse);
                    BloomDraw.vertex(pose, vc, b, n, u0, v1, 15728880, pulse);
                    BloomDraw.vertex(pose, vc, c, n, u1, v1, 15728880, pulse);
                    BloomDraw.vertex(pose, vc, d, n, u1, v0, 15728880, pulse);
                }
        });
        if (!FxDraw.solidFx()) {
            Vector3f right = FxDraw.right(cam.orientation), up = FxDraw.up(cam.orientation);
            // The glow strength follows pulse's red channel, from 55% to full.
            float glowBeat = 0.55f + 0.45f * (pulse >> 16 & 0xff) / 255f;
            int throatGlow = FxDraw.light(BloomDraw.P.throat[0], BloomDraw.P.throat[1], BloomDraw.P.throat[2], 0.6f * glowBeat);
            collector.order(1).submitCustomGeometry(ps, FxDraw.GLOW.get(), (pose, vc) ->
                    FxDraw.billboard(pose, vc, new Vec3(0, -9.6, 0), right, up, 9f, 0f, throatGlow));
        }
        // ring 0 rims the lip; the others line the throat, counter-rotating
        collector.submitCustomGeometry(ps, BloomDraw.P.tooth, (pose, vc) -> {
            // Ring 0 has 30 teeth on the lip, pointing up and in. Ring r of the throat sits at
            // depth fraction 0.05 + 0.13r; for ring 3 that is 0.44 (y = -7.04), with 17 teeth of
            // base length 1.95.
            for (int ring = 0; ring < 6; ring++) {
                float f1 = ring == 0 ? 0f : 0.05f + ring * 0.13f;
                float r1 = ring == 0 ? 8.8f : throatR(f1, t, chew) - 0.15f;
                float y1 = ring == 0 ? 0.6f : -f1 * THROAT_DEPTH;
                int n = ring == 0 ? 30 : 26 - ring * 3;
                float len = ring == 0 ? 3.6f : 3f - ring * 0.35f;
                // Rings alternate direction and spin faster with chew. The fixed ring offset
                // staggers the teeth.
                float spin = (ring % 2 == 0 ? 1f : -1f) * t * 0.006f * (0.4f + chew) + ring * 0.37f;
                // Tooth length pulses between 64% and 100% of base, faster while thrashing.
                float bite = 0.82f + 0.18f * Mth.sin(t * (0.18f + 0.3f * f) + ring * 1.3f);
                for (int i = 0; i < n; i++) {
                    float a = i * Mth.TWO_PI / n + spin + (FxDraw.hash(i * 3.3f + ring * 7.1f) - 0.5f) * 0.12f;
                    float l = len * bite * (0.75f + 0.5f * FxDraw.hash(i * 1.7f + ring * 2.9f));
                    Vec3 at = new Vec3(Mth.cos(a) * r1, y1, Mth.sin(a) * r1);
                    Vec3 inward = new Vec3(-Mth.cos(a), ring == 0 ? 1.1 : -0.45, -Mth.sin(a));
                    BloomDraw.tooth(pose, vc, at, inward, l, ring == 0 ? 0.55f : 0.42f, light);
                }
            }
        });
    }

    /** The ring of eight tentacles around the maw. */
    private static void tentacles(State s, PoseStack ps, SubmitNodeCollector collector, float age, float frenzy,
                                  boolean sated, float reach, int light, int pulse, float loom, float shrivel, float brace) {
        int n = 8;
        boolean abyss = s.mode == 0;
        float ring = BloomShape.ringR(s.mode);
        float fat = BloomShape.tentacleThick(s.mode);
        int segs = abyss ? 56 : TENT_SEGS;
        int sides = abyss ? 24 : 12;
        int wraps = abyss ? 4 : 1;
        float vPer = abyss ? 0.145f : 0.12f;
        Vec3[][] all = new Vec3[n][];
        float[][] radii = new float[n][];
        for (int i = 0; i < n; i++) {
            // Eight roots spread evenly. Mode 0 rotates them half a spacing (pi/8) relative to the
            // other modes.
            double a = (i + 0.5) * Math.PI * 2.0 / n + 0.31 + (abyss ? Math.PI / n : 0.0);
            Vec3 root = new Vec3(Math.cos(a) * ring, -0.5, Math.sin(a) * ring);
            Vec3 out = new Vec3(Math.cos(a), 0, Math.sin(a));
            Vec3 side = new Vec3(-out.z, 0, out.x);
            // Full length is 43.4 to 54.6 units, scaled by reach. Shrivel cuts it by up to 62% and
            // bracing by up to 66%.
            float len = 70f * (0.62f + 0.16f * FxDraw.hash(i * 5.3f + s.id)) * reach * (1f - 0.62f * shrivel)
                    * (1f - 0.66f * brace);
            float seg = len / segs;
            // A sated bloom sways at half speed, and frenzy speeds sway up to eightfold.
            float spd = sated ? 0.5f : 1f + frenzy * 7f;
            float amp = 1f + frenzy * 1.6f;
            float ph = i * 1.37f + s.id * 0.11f;
            Vec3[] pts = new Vec3[segs + 1];
            float[] rr = new float[segs + 1];
            pts[0] = root;
            Vec3 p = root;
            // k = 0 only sets the root radius; pts[0] is the root. Each later step moves one
            // segment along the direction computed for that step.
            for (int k = 0; k <= segs; k++) {
                float t = (float) k / segs;
                float curl = 0.75f + 0.25f * Mth.sin(age * 0.013f * spd + ph);
                // Elevation starts at 1.38 rad, nearly straight up, and bends down along the
                // length. Shrivel drags the tips further down.
                float elev = 1.38f - 2.2f * (float) Math.pow(t, 1.35) * curl
                        + 0.42f * amp * t * Mth.sin(age * 0.031f * spd + ph + t * 4.2f) - 1.1f * shrivel * t;
                float az = 0.95f * amp * Mth.sin(t * 3.3f + ph) * t
                        + 0.5f * amp * t * Mth.sin(age * 0.022f * spd + ph * 1.9f + t * 2.6f)
                        + frenzy * 0.55f * Mth.sin(age * 0.6f + ph + t * 9f) * t;
                // bracing: the tentacles claw down into the ground
                if (brace > 0f) {
                    // The bracing curve starts nearly upright and plunges below horizontal by the
                    // tip. Bracing also damps the sideways sweep by up to 75%.
                    float claw = 1.25f - 3.4f * (float) Math.pow(t, 1.1) + 0.15f * Mth.sin(age * 0.09f + ph + t * 3f);
                    elev = Mth.lerp(brace, elev, claw);
                    az *= 1f - 0.75f * brace;
                }
                // A unit direction from elevation and azimuth in the tentacle's own out/side
                // frame.
                Vec3 dir = out.scale(Mth.cos(elev) * Mth.cos(az)).add(side.scale(Mth.cos(elev) * Mth.sin(az)))
                        .add(0, Mth.sin(elev), 0);
                if (k > 0) {
                    p = p.add(dir.scale(seg));
                    pts[k] = p;
                }
                // Radius goes from about 3.8 x fat at the root to 0.22 x fat at the tip, with
                // ribbed bumps that fade toward the tip. Shrivel thins it by up to 45%.
                rr[k] = fat * (3.6f * (float) Math.pow(1f - t, 1.05) + 0.22f
                        + 0.22f * Math.max(0f, Mth.sin(t * 40f)) * (1f - t)) * (1f - 0.45f * shrivel);
            }
            // looming: the tentacles arch up over the maw
            if (loom > 0f) {
                // Bezier controls arch each tentacle up to about 21.5 units and back down over the
                // mouth at about 10.
                Vec3 p1 = root.add(0, 15, 0).add(out.scale(1.5));
                Vec3 p2 = out.scale(7.2).add(side.scale(1.4 * Mth.sin(ph))).add(0, 21.5, 0);
                Vec3 p3 = out.scale(2.4 + 0.8 * FxDraw.hash(i * 2.1f)).add(side.scale(1.2 * Mth.sin(ph * 1.7f)))
                        .add(0, 10.0 + 1.2 * FxDraw.hash(i * 4.3f), 0);
                Vec3[] arch = BloomDraw.bezier(root, p1, p2, p3, segs);
                for (int k = 0; k <= segs; k++) {
                    float t = (float) k / segs;
                    float tremble = 0.12f * t * Mth.sin(age * 1.3f + i * 1.7f + t * 6f)
                            + 0.05f * t * Mth.sin(age * 3.1f + i);
                    Vec3 sway = side.scale(0.35 * t * Mth.sin(age * 0.03f + ph) + tremble)
                            .add(0, 0.25 * t * Mth.sin(age * 0.025f + ph * 1.3f), 0);
                    // loom blends each point from its swaying path to the arch. The min guards
                    // against an arch shorter than the point array.
                    pts[k] = pts[k].lerp(arch[Math.min(k, arch.length - 1)].add(sway), loom);
                }
            }
            all[i] = pts;
            radii[i] = rr;
        }
        if (shrivel > 0f) {
            // The shrivel colour darkens to about 20% of full. The glow dims with it and is
            // dropped entirely above 0.98.
            int dead = ARGB.colorFromFloat(1f, 1f - 0.78f * shrivel, 1f - 0.82f * shrivel, 1f - 0.8f * shrivel);
            int glow = scaleColor(pulse, 1f - shrivel);
            collector.submitCustomGeometry(ps, BloomDraw.P.tentacle, (pose, vc) -> {
                for (int i = 0; i < n; i++) {
                    BloomDraw.tube(pose, vc, all[i], radii[i], sides, wraps, vPer, i * 0.37f, light, dead);
                }
            });
            if (shrivel < 0.98f) {
                collector.order(1).submitCustomGeometry(ps, BloomDraw.P.tentacleGlow.get(), (pose, vc) -> {
                    for (int i = 0; i < n; i++) {
                        BloomDraw.tube(pose, vc, all[i], radii[i], sides, wraps, vPer, i * 0.37f - age * 0.025f,
                                15728880, glow);
                    }
                });
            }
            // Returning here skips the healthy tentacle pass below.
            return;
        }
        collector.submitCustomGeometry(ps, BloomDraw.P.tentacle, (pose, vc) -> {
            for (int i = 0; i < n; i++) {
                BloomDraw.tube(pose, vc, all[i], radii[i], sides, wraps, vPer, i * 0.37f, light, -1);
            }
        });
        // glow shell slightly wider than the body
        collector.order(1).submitCustomGeometry(ps, BloomDraw.P.tentacleGlow.get(), (pose, vc) -> {
            for (int i = 0; i < n; i++) {
                // A copy of the radii 2% wider, so the glow shell sits just outside the lit body
                // without changing the shared radii arrays.
                float[] r = new float[radii[i].length];
                for (int k = 0; k < r.length; k++) {
                    r[k] = radii[i][k] * 1.02f;
                }
                BloomDraw.tube(pose, vc, all[i], r, sides, wraps, vPer, i * 0.37f - age * 0.025f, 15728880, pulse);
            }
        });
    }
}
