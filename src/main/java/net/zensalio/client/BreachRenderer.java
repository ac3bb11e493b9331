package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ZensaLio;
import net.zensalio.entity.HollowBreach;

import org.joml.Vector3f;

/**
 * A Hollow Breach drawn as a jagged vertical slit: a black core inside a
 * crimson rim, a swirl in its depths, a glow around it and a dark pool on the
 * ground. Kinds 2 and up shift the palette from crimson to jade.
 *
 * <p>Lightning. Forked bolts arc off the rim while the Breach works, more of
 * them while it is still opening, and they keep striking through its collapse.
 *
 * <p>While closing, the pillar shudders and is zipped shut from both ends
 * toward its middle. In the last tenth of the close only a single flash
 * remains, with a ring shrinking at its foot.
 */
public class BreachRenderer extends EntityRenderer<HollowBreach, BreachRenderer.State> {
    private static final Glow SWIRL = Glow.of(ZensaLio.id("textures/entity/fx/portal.png"));
    /** Points along the pillar's spine. */
    private static final int POINTS = 16;

    /**
     * Crimson light, remapped toward jade for the later kinds.
     */
    private static int light(boolean jade, float r, float g, float b, float a) {
        // Jade takes its green from the crimson red and keeps only a little of the other channels:
        // crimson (0.90, 0.04, 0.06) becomes (0.335, 0.90, 0.038).
        return jade ? FxDraw.light(r * 0.35f + g * 0.5f, r, b * 0.5f + g * 0.2f, a)
                    : FxDraw.light(r, g, b, a);
    }

    /**
     * Uses the same remap as light, so shaded and lit layers of one Breach stay in one palette.
     */
    private static int shade(boolean jade, float r, float g, float b, float a) {
        return jade ? FxDraw.shade(r * 0.35f + g * 0.5f, r, b * 0.5f + g * 0.2f, a)
                    : FxDraw.shade(r, g, b, a);
    }

    public static class State extends EntityRenderState {
        public float open;
        public float close;
        public int id;
        public int kind;
    }

    public BreachRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(HollowBreach entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.open = entity.openness(partialTicks);
        state.close = entity.closeness(partialTicks);
        state.id = entity.getId();
        state.kind = entity.kind();
    }

    /** A Breach is never frustum-culled. */
    @Override
    public boolean shouldRender(HollowBreach entity, Frustum camera, double x, double y, double z,
                                float partialTicks) {
        return true;
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        super.submit(state, pose, collector, camera);
        /* Kinds 4 and 5 draw larger. */
        float z = state.kind == 4 ? 1.9f : state.kind == 5 ? 1.5f : 1f;
        // Scales about the entity's origin, so the pillar grows upward from its foot; the pop
        // below keeps the scale from leaking into later renderers.
        pose.pushPose();
        pose.scale(z, z, z);
        // The scale is passed on so draw can divide it back out of the camera position.
        draw(state, pose, collector, camera, z);
        pose.popPose();
    }

    private void draw(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera, float amp) {
        boolean jade = state.kind >= 2;
        float time = state.ageInTicks;
        float open = state.open;
        /* The height rises over the first 35% of the openness; the width
         * follows from 25% on. */
        float wide = Mth.clamp((open - 0.25f) / 0.75f, 0f, 1f);
        // Height is full once openness reaches 0.35, and width starts only past 0.25: at open 0.2
        // rise is about 0.57 while wide is still 0, and at open 0.625 wide is 0.5.
        float rise = Mth.clamp(open / 0.35f, 0f, 1f);
        float width = FxDraw.smooth(wide);
        float life = FxDraw.smooth(rise);
        // Below this there is no pillar height worth drawing, so nothing is submitted, not even
        // the ground pool.
        if (life <= 0.01f) {
            return; /* not open enough to draw */
        }
        /* The whole object lurches while it opens, fading out as the aperture
         * settles. */
        float settle = open < 1f ? (1f - open) : 0f;
        // settle is 0 once fully open, so the lurch stops there; at open 0.5 it swings thump by
        // ±0.125.
        float thump = 1f + 0.25f * Mth.sin(time * 2.3f) * settle;
        /* Slow breathing, a little offset per entity. */
        float pulse = 1f + 0.08f * Mth.sin(time * 0.09f) + 0.04f * Mth.sin(time * 0.31f + state.id);
        /* Closing: a shudder over the start of the close that fades out near
         * its end, and a zip from 28% to 88% that closes the pillar. */
        float ending = state.close;
        // The shudder ramps in over 0 to 0.2 of the close and out over 0.8 to 0.9, and DAY_OF
        // equals LAST_ON, so it has faded exactly when the last flash takes over.
        float CLOSE_ON = 0.0f, OPEN_OF = 0.2f, ZIP_ON = 0.28f,
              ZIP_OF = 0.88f, DAY_ON = 0.8f, DAY_OF = 0.9f,
              LAST_ON = 0.9f;
        // Forced to zero outside a close, so an open Breach never shudders or gets the closing
        // flare.
        float numb = ending <= 0f ? 0f
                : FxDraw.smooth(FxDraw.phase(ending, CLOSE_ON, OPEN_OF))
                  * (1f - FxDraw.smooth(FxDraw.phase(ending, DAY_ON, DAY_OF)));
        // At full zip the factor (1 - 0.92 * zip) leaves the mouth 8% as wide, and the pillar is
        // reduced to 0.08 around its middle.
        float zip = FxDraw.smooth(FxDraw.phase(ending, ZIP_ON, ZIP_OF));
        if (ending > 0f) {
            thump *= 1f + numb * (0.22f * Mth.sin(time * 2.9f)
                                + 0.12f * Mth.sin(time * 5.3f + 1.3f));
        }
        // Kinds 4 and up only; the hash term changes every two ticks (floor of time * 0.5) and
        // adds at most ±0.02.
        if (state.kind >= 4) {
            /* The larger kinds tremble: a wobble plus a stepped jitter. */
            thump *= 1f + 0.10f * Mth.sin(time * 0.83f + state.id)
                        + 0.05f * Mth.sin(time * 2.7f)
                        + 0.04f * (FxDraw.hash(Mth.floor(time * 0.5f) * 1.31f) - 0.5f);
        }
        /* The shudder pushes the mouth wider; the zip closes it down to a
         * sliver. */
        float base = (0.08f + 0.82f * width) * thump * pulse * (1f - 0.92f * zip);
        /* Brightness rises with openness and flares while closing. */
        float bright = Math.min(1f, Mth.clamp(open * 1.4f, 0f, 1f)
                * (0.88f + 0.12f * Mth.sin(time * 0.7f))
                * (1f + 0.6f * numb + 0.5f * zip));

        /* Camera position relative to the entity, with the scale backed out,
         * and the camera's own right/up axes for billboards. */
        Vec3 camV = camera.pos.subtract(state.x, state.y, state.z).scale(1.0 / amp);
        // Billboard axes come from the camera orientation directly; only the position needs the
        // scale backed out.
        Vector3f eR = FxDraw.right(camera.orientation);
        Vector3f eU = FxDraw.up(camera.orientation);

        // The pillar's foot sits 0.15 above the entity origin; its top is bot + 2.95 * life.
        float bot = 0.15f;
        /* The zip closes both ends toward the centre. */
        float mid = (bot + (bot + 2.95f * life)) * 0.5f;
        // Both ends close on mid: fully risen, top is 3.10 and mid 1.625, so at full zip the
        // pillar spans 1.585 to 1.665.
        float lo = Mth.lerp(zip, bot, mid - 0.04f);
        float hi = Mth.lerp(zip, bot + 2.95f * life, mid + 0.04f);
        /* Last tenth of the close: only the final flash. */
        if (ending >= LAST_ON) {
            // Returns before any pillar or lightning is built; phase maps the close range 0.9 to 1
            // onto 0 to 1.
            lastFlash(pose, collector, mid, FxDraw.phase(ending, LAST_ON, 1f), eR, eU, jade);
            return;
        }
        /* Sideways direction of the jag: the camera's right axis flattened
         * onto the ground. */
        Vec3 lateral = new Vec3(eR.x(), 0f, eR.z());
        // A camera right axis with almost no ground component would normalize to nonsense, so +X
        // stands in.
        if (lateral.lengthSqr() < 1e-4) {
            lateral = new Vec3(1, 0, 0);
        }
        lateral = lateral.normalize();
        Vec3[] axis = new Vec3[POINTS];
        float[] hot = new float[POINTS];
        float[] fire = new float[POINTS];
        float[] dark = new float[POINTS];
        for (int i = 0; i < POINTS; i++) {
            // t runs 0 to 1 inclusive, so both ends of the spine lie exactly on lo and hi; POINTS
            // must be at least 2.
            float t = i / (float) (POINTS - 1);
            float y = lo + (hi - lo) * t;
            /* A fixed per-point jag plus two slowly moving waves. */
            float placed = (FxDraw.hash(i * 3.17f + state.id * 0.71f) - 0.5f) * .42f * width
                    + Mth.sin(t * 7f + time * 0.05f) * .06f
                    + Mth.sin(t * 19f - time * 0.11f) * .025f;
            /* The endpoints stay close to the centreline. */
            if (i == 0 || i == POINTS - 1) {
                // Kept at 30% so the pillar's tips sit near the axis where the widths taper.
                placed *= 0.3f;
            }
            // The jag moves points only sideways along lateral; height stays evenly spaced.
            axis[i] = new Vec3(lateral.x * placed, y, lateral.z * placed);
            /* Tapered toward both tips. */
            float belly = (float) Math.pow(Mth.sin(t * Mth.PI), 0.65)
                    * (0.82f + 0.18f * FxDraw.hash(i * 1.9f + state.id));
            // A lower exponent than belly, so this term stays larger near the ends: at t = 1/15 it
            // is about 0.58 against 0.36, keeping the rim visible at the tips.
            float tip = (float) Math.pow(Mth.sin(t * Mth.PI), 0.35);
            // Widths nest from the outside in: rim 1.7x (plus tip term), core 1x, swirl 0.62x, so
            // inner layers stay inside the rim.
            hot[i] = base * belly;
            fire[i] = base * belly * 1.7f + 0.06f * tip;
            dark[i] = base * belly * 0.62f;
        }

        float scroll = time * 0.04f;
        // Solid FX replaces every additive layer below, lightning included, so the two paths never
        // both draw.
        if (FxDraw.solidFx()) {
            solid(state, pose, collector, camV, axis, hot, fire, dark, lateral, bright, open, width, scroll, time);
            return;
        }
        /* Crimson glow around the middle. */
        float spread = (2.5f + 3.5f * width) * pulse;
        collector.order(1).submitCustomGeometry(pose, FxDraw.GLOW.get(), (p, v) -> {
            // spread and the other captured locals must be effectively final for the lambda.
            FxDraw.billboard(p, v, new Vec3(0, mid, 0), eR, eU, spread, 0f,
                    light(jade, 0.90f, 0.04f, 0.06f, 0.55f * bright));
            /* ...and a pool of that light on the ground at the foot. */
            FxDraw.disc(p, v, 0, 0.03, 0, 1.2f + 1.4f * width, 0f, light(jade, 0.70f, 0.03f, 0.04f, 0.60f * bright));
        });
        /* Dark pool on the ground at the roots. */
        collector.submitCustomGeometry(pose, FxDraw.DARK, (p, v) ->
                FxDraw.disc(p, v, 0, 0.02, 0, 0.7f + 1.1f * width, 0f, shade(jade, 0f, 0f, 0f, 0.70f * open)));
        /* RED FIRE: the bright additive rim. */
        collector.order(1).submitCustomGeometry(pose, FxDraw.STREAK.get(), (p, v) ->
                FxDraw.ribbon(p, v, axis, fire, null,
                        light(jade, 1.00f, 0.22f, 0.10f, 1.05f * bright), camV, 1f, 0f));
        /* SMOKE: a scrolling smoke glow over the rim. */
        collector.order(1).submitCustomGeometry(pose, FxDraw.SMOKE_GLOW.get(), (p, v) ->
                FxDraw.ribbon(p, v, axis, fire, null,
                        light(jade, 0.85f, 0.05f, 0.05f, 0.80f * bright), camV, 0.4f, -scroll));
        /* DARK: the black core inside the rim. */
        collector.order(2).submitCustomGeometry(pose, FxDraw.DARK, (p, v) ->
                FxDraw.ribbon(p, v, FxDraw.nudge(axis, camV, 0.02), hot, null,
                        shade(jade, 0.02f, 0f, 0f, 0.97f * Math.min(1f, open * 2f)), camV, 1f, 0f));
        /* RED SWIRL in the depths: the portal texture, scrolling. */
        collector.order(3).submitCustomGeometry(pose, SWIRL.get(), (p, v) ->
                FxDraw.ribbon(p, v, FxDraw.nudge(axis, camV, 0.04), dark, null,
                        light(jade, 0.60f, 0.02f, 0.05f, 0.75f * bright * width), camV, 0.35f, scroll * 2f));
        /* CORE: a thin bright seam down the middle. */
        collector.order(3).submitCustomGeometry(pose, FxDraw.STREAK.get(), (p, v) -> {
            float[] spark = new float[POINTS];
            for (int i = 0; i < POINTS; i++) spark[i] = dark[i] * 0.18f;
            // The seam is 18% of the swirl width, nudged 0.05: further than core 0.02 and swirl
            // 0.04, so the layers stay stacked apart.
            FxDraw.ribbon(p, v, FxDraw.nudge(axis, camV, 0.05), spark, null,
                    light(jade, 1f, 0.35f, 0.20f, 0.5f * bright * width), camV, 1f, 0f);
        });

        lightning(state, pose, collector, camV, axis, fire, lateral, bright, open, time, /*solid*/ false);
        /* A soft flash partway through the opening. */
        if (open < 1f && open > 0.3f && open < 0.55f) {
            // A triangle peaking at open 0.42 and reaching 0 at 0.29 and 0.55; at open 0.3 it is
            // already down to about 0.08.
            float f = 1f - Math.abs(open - 0.42f) / 0.13f;
            collector.order(5).submitCustomGeometry(pose, FxDraw.SOFT, (p, v) ->
                    FxDraw.billboard(p, v, new Vec3(0, mid, 0), eR, eU, 5f, 0f,
                            shade(jade, 1f, 0.30f, 0.20f, 0.70f * f)));
        }
    }

    /**
     * Forked bolts from random points on the rim, outward to either side. Up to
     * four while the Breach is opening, two once it is open, with fewer drawn
     * the dimmer it is. Solid-FX draws them opaque and thinner.
     */
    private void lightning(State s, PoseStack pose, SubmitNodeCollector col, Vec3 cam,
                           Vec3[] axis, float[] fire, Vec3 lateral, float bright, float open, float time, boolean solid) {
        boolean jade = s.kind >= 2;
        List<Vec3[]> bolts = new ArrayList<>();
        List<Float> gains = new ArrayList<>();
        /* The bolts are re-rolled every two ticks. */
        float epoch = Mth.floor(time / 2f);
        // All bolt choices below come from hashes of the seed, so a bolt holds still for two ticks
        // and differs per entity.
        int bolts_n = open < 1f ? 4 : 2;
        for (int n = 0; n < bolts_n; n++) {
            float seed = epoch * 7.3f + n * 5.1f + s.id * .37f;
            // Kept only when the hash is at most 0.4 × bright, so a dimmer Breach keeps fewer
            // bolts.
            if (FxDraw.hash(seed) > .4f * bright) {
                continue; /* some beats go dark */
            }
            // Avoids the two points at each end of the spine: with a hash in [0,1) and POINTS 16
            // this picks 2 to 13.
            int i = 2 + (int) (FxDraw.hash(seed + 1f) * (POINTS - 4));
            float side = FxDraw.hash(seed + 2f) > .5f ? 1f : -1f;
            // Starts at 0.45 of the rim width out from the spine on the chosen side.
            Vec3 from = axis[i].add(lateral.scale(side * fire[i] * .45f));
            // Reach runs 0.7 to 2.3, with up to ±0.6 of vertical drift added below.
            float stretch = .7f + FxDraw.hash(seed + 3f) * 1.6f;
            Vec3 to = from.add(lateral.scale(side * stretch))
                    .add(0, (FxDraw.hash(seed + 4f) - .5f) * 1.2, 0);
            // Keeps the bolt's end above the ground pool.
            if (to.y < 0.05) {
                to = new Vec3(to.x, 0.05, to.z);
            }
            bolts.add(FxDraw.bolt(from, to, 3, .35f, seed));
            gains.add(0.9f * bright);
        }
        // Nothing to submit when every bolt went dark.
        if (bolts.isEmpty()) {
            return;
        }
        col.order(3).submitCustomGeometry(pose, solid ? FxDraw.SOLID : FxDraw.STREAK.get(), (p, v) -> {
            for (int n = 0; n < bolts.size(); n++) {
                Vec3[] bolt = bolts.get(n);
                float gain = gains.get(n);
                float[] wide = new float[bolt.length];
                float[] thin = new float[bolt.length];
                for (int j = 0; j < bolt.length; j++) {
                    // Needs every bolt to have at least two points, or t divides by zero.
                    float t = j / (float) (bolt.length - 1);
                    /* Solid bolts are fattest near the strike and thin out toward
                     * the end; additive ones bulge in the middle. */
                    float belly = solid
                            ? (float) Math.pow(Mth.sin(t * Mth.PI), 0.4) * 0.8f + 0.2f * (1f - t)
                            : 0.6f + 0.4f * Mth.sin(t * Mth.PI);
                    wide[j] = (solid ? 0.07f : 0.20f) * belly;
                    thin[j] = (solid ? 0.025f : 0.06f) * belly;
                }
                if (solid) {
                    FxDraw.ribbon(p, v, bolt, wide, null,
                            light(jade, .95f, .08f, .06f, .55f + .45f * gain), cam, 1f, 0f);
                    // Solid layers are opaque, so the inner streak is nudged off the wide one; the
                    // additive pair can overlap as they are.
                    FxDraw.ribbon(p, v, FxDraw.nudge(bolt, cam, 0.01), thin, null,
                            light(jade, 1f, .72f, .62f, .60f + .40f * gain), cam, 1f, 0f);
                } else {
                    FxDraw.ribbon(p, v, bolt, wide, null,
                            light(jade, 1f, .12f, .10f, .90f * gain), cam, 1f, 0f);
                    FxDraw.ribbon(p, v, bolt, thin, null,
                            light(jade, 1f, .85f, .80f, gain), cam, 1f, 0f);
                }
            }
        });
    }

    /**
     * Solid-FX version of the pillar: opaque layers in place of the additive
     * ones, a red rim with a brighter inner band, a black core, and an inner
     * swirl and seam once the mouth has some width.
     */
    private void solid(State s, PoseStack pose, SubmitNodeCollector col, Vec3 cam,
                       Vec3[] axis, float[] hot, float[] fire, float[] dark, Vec3 lateral, float bright, float open, float width, float scroll, float time) {
        boolean jade = s.kind >= 2;
        /* Widths graded between the core and the rim. */
        float[] scan = new float[POINTS];
        float[] pop = new float[POINTS];
        float[] ember = new float[POINTS];
        float[] ray = new float[POINTS];
        for (int i = 0; i < POINTS; i++) {
            // Grades between core and rim: with hot 0.5 and fire 0.9, scan is 0.72 and pop 0.62,
            // so the bright band sits inside the red rim.
            scan[i] = hot[i] + (fire[i] - hot[i]) * 0.55f;
            pop[i] = hot[i] + (fire[i] - hot[i]) * 0.30f;
            ember[i] = dark[i] * 0.55f;
            /* a thin bright seam */
            ray[i] = dark[i] * 0.12f;
        }
        /* Layer 1: the red rim, with a brighter band just inside it. */
        col.order(1).submitCustomGeometry(pose, FxDraw.SOLID, (p, v) -> {
            FxDraw.ribbon(p, v, axis, scan, null,
                    light(jade, 0.78f, 0.05f, 0.04f, 0.5f + 0.4f * bright), cam, 1f, 0f);
            FxDraw.ribbon(p, v, FxDraw.nudge(axis, cam, 0.01), pop, null,
                    light(jade, 1f, 0.3f, 0.12f, 0.45f + 0.45f * bright), cam, 1f, 0f);
        });
        /* Layer 2: the black core. */
        col.order(2).submitCustomGeometry(pose, FxDraw.SOLID, (p, v) ->
                FxDraw.ribbon(p, v, FxDraw.nudge(axis, cam, 0.02), hot, null, FxDraw.black(), cam, 1f, 0f));
        /* Layer 3: a scrolling inner swirl and a bright seam, once the mouth
         * has opened a little. */
        if (width > 0.05f) {
            // Skipped while the mouth is a sliver; the alpha is scaled by width as well.
            col.order(3).submitCustomGeometry(pose, FxDraw.ORB, (p, v) ->
                    FxDraw.ribbon(p, v, FxDraw.nudge(axis, cam, 0.04), ember, null,
                            light(jade, 0.5f, 0.03f, 0.05f, (0.2f + 0.25f * bright) * width), cam, 0.35f, scroll * 2f));
            col.order(3).submitCustomGeometry(pose, FxDraw.SOLID, (p, v) ->
                    FxDraw.ribbon(p, v, FxDraw.nudge(axis, cam, 0.05), ray, null,
                            light(jade, 1f, 0.42f, 0.26f, (0.35f + 0.35f * bright) * width), cam, 1f, 0f));
        }
        lightning(s, pose, col, cam, axis, fire, lateral, bright, open, time, /*solid*/ true);
    }

    /**
     * The last tenth of the close: the collapsed point swells once and fades,
     * with a dark bloom around it and a ring shrinking at the foot.
     */
    private void lastFlash(PoseStack pose, SubmitNodeCollector col, float mid, float phase,
                           Vector3f eR, Vector3f eU, boolean jade) {
        /* one swell, peaking early and gone by 80% of the phase */
        float beat = Math.min(1f, phase * 1.25f);
        // beat saturates at phase 0.8, where sin(π) is 0: one swell peaking at phase 0.4 and gone
        // for the last fifth.
        float strength = (float) Math.sin(beat * Math.PI);
        Vec3 at = new Vec3(0, mid, 0);
        if (FxDraw.solidFx()) {
            /* a lit ball that swells and fades */
            if (strength > 0.02f) {
                // Skips a ball too faint to see.
                FxDraw.solidBall(col, pose, at, 0.08f + 0.42f * strength, phase * 6f,
                        light(jade, 1f, 0.55f + 0.3f * strength, 0.45f + 0.3f * strength, 0.6f + 0.4f * strength));
            }
            return;
        }
        /* the flare at the point */
        col.order(3).submitCustomGeometry(pose, FxDraw.FLARE.get(), (p, v) ->
                FxDraw.billboard(p, v, at, eR, eU, 0.4f + 2.2f * strength, phase * 2f,
                        light(jade, 1f, 0.60f, 0.50f, strength)));
        /* the dark bloom around it */
        col.order(5).submitCustomGeometry(pose, FxDraw.SOFT, (p, v) ->
                FxDraw.billboard(p, v, at, eR, eU, 1f + 5f * strength, 0f,
                        shade(jade, 1f, 0.30f, 0.20f, 0.60f * strength)));
        /* the ring at the foot, shrinking and fading */
        col.order(3).submitCustomGeometry(pose, FxDraw.RING.get(), (p, v) ->
                FxDraw.disc(p, v, 0, 0.06, 0, 4f * (1f - phase) + 0.2f, phase * 3f,
                        light(jade, 0.90f, 0.15f, 0.10f, 0.80f * (1f - phase))));
    }
}
