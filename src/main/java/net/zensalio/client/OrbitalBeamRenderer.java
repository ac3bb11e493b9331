/*
 * Renders the client-side effects of orbital beam entities. extractRenderState copies the entity's
 * kind, time, target, power, id and aux vectors into a reusable State, and fills item render
 * states for kinds 8 and 10. submit hands the State to draw, which does nothing in the shader
 * shadow pass or outside the kind's lifetime, then dispatches on kind: kinds 0 and 1 and every
 * unlisted kind are drawn here, and kinds 3 to 10 go to the RailFx, OmniFx, ReclaimFx and BuildFx
 * helpers. The effects drawn here wrap each frame in a Ctx with the camera position relative to
 * the origin and billboard axes. Every effect takes a lit solid path or a translucent path, chosen
 * per frame by FxDraw.solidFx.
 */
package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Arrays;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.entity.BeamTiming;
import net.zensalio.entity.OrbitalBeam;

import org.joml.Vector3f;

/** Draws the orbital-strike FX for every beam kind. */
public class OrbitalBeamRenderer extends EntityRenderer<OrbitalBeam, OrbitalBeamRenderer.State> {

    /**
     * Item model resolver from the renderer context, used to fill the kind-8 and kind-10 item
     * render states.
     */
    private final ItemModelResolver items;
    /** Cached item stack shown for kind 8. */
    private static ItemStack omni;
    /** Device build items, built and cached on first use (registry entries aren't ready at class init). */
    private static ItemStack[] deviceItems;
    /** Ray gun build items, in display order. */
    private static ItemStack[] rayGunItems;

    /**
     * Returns the ray gun list (five stacks) when mode is 1 and the device list (three stacks) for
     * any other mode. Both static arrays are built together on the first call, so the null check
     * on deviceItems also covers rayGunItems, and all renderer instances share them.
     */
    private static ItemStack[] buildItems(int mode) {
        if (deviceItems == null) {
            deviceItems = new ItemStack[] {
                new ItemStack(ModRegistry.REAR_ASSEMBLY.get()),
                new ItemStack(ModRegistry.REACTOR_CORE.get()),
                new ItemStack(ModRegistry.FRONT_ASSEMBLY.get()) };
            rayGunItems = new ItemStack[] {
                new ItemStack(ModRegistry.NUCLEAR_REACTOR_CORE.get()),
                new ItemStack(ModRegistry.DISCHARGE_DESTABILIZER.get()),
                new ItemStack(ModRegistry.DARK_MATTER_BLOOD.get()),
                new ItemStack(ModRegistry.ORBITAL_RAILGUN.get()),
                new ItemStack(ModRegistry.RAY_GUN.get()) };
        }
        // For example, aux2.x of 1.0 rounds to 1 and selects the ray gun list, while 0.0 or 2.0
        // selects the device list.
        return mode == 1 ? rayGunItems : deviceItems;
    }

    /**
     * Per-entity frame snapshot that extractRenderState fills, and that draw and the helper effect
     * classes read instead of the entity. The props array has five slots, as many as the longest
     * build list.
     */
    public static class State extends EntityRenderState {
        public int kind;
        /**
         * Entity time at the partial tick. draw only renders while it lies between 0 and
         * BeamTiming.length(kind), and the effects compare it with the kind's fire tick.
         */
        public float t;
        /**
         * Target position. The watcher effect treats it as an offset from the entity origin, using
         * its length and direction.
         */
        public Vec3 to = Vec3.ZERO;
        public float power = 1f;
        public int id;
        public Vec3 off = Vec3.ZERO;
        /**
         * Set for kinds 3 and 4 only when the entity is a proxy and RailFx.inSight returns true.
         * It is false for every other kind.
         */
        public boolean hidden;
        public Vec3 aim;
        public BlockPos aimBlock;
        /**
         * Copied straight from the entity each frame. For kind 10, aux2.x picks the build list.
         */
        public Vec3 aux = Vec3.ZERO, aux2 = Vec3.ZERO;
        /** The item drawn for kind 8. */
        public final ItemStackRenderState prop = new ItemStackRenderState();
        /** Staged GROUND components of a kind-10 device build. */
        public final ItemStackRenderState[] props = {
            new ItemStackRenderState(), new ItemStackRenderState(), new ItemStackRenderState(),
            new ItemStackRenderState(), new ItemStackRenderState() };
    }

    public OrbitalBeamRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // The resolver is kept so extractRenderState can update item render states without another
        // lookup.
        this.items = ctx.getItemModelResolver();
    }

    @Override
    public State createRenderState() { return new State(); }

    @Override
    public void extractRenderState(OrbitalBeam entity, State s, float partialTicks) {
        // The super call fills the base fields that Ctx reads later, such as x, y, z and
        // ageInTicks.
        super.extractRenderState(entity, s, partialTicks);
        s.kind = entity.kind();
        s.t = entity.time(partialTicks);
        s.to = entity.to();
        s.power = entity.power();
        s.id = entity.getId();
        // per-kind defaults
        s.off = Vec3.ZERO;
        // These fields are reset on every call, so values set for kinds 3 to 5 do not carry over
        // when the same State is filled again for another frame.
        s.hidden = false;
        s.aim = null;
        s.aimBlock = null;
        s.aux = entity.aux();
        s.aux2 = entity.aux2();
        // The omni stack is created on first use and then shared. The entity id is passed as the
        // model seed.
        if (s.kind == 8) {
            if (omni == null) omni = new ItemStack(ModRegistry.OMNI_ORBITAL_RAILGUN.get());
            this.items.updateForTopItem(s.prop, omni, ItemDisplayContext.GROUND, entity.level(), null, entity.getId());
        } else {
            // Clearing the prop keeps a stale item from drawing once a State that held kind 8 is
            // filled for another kind.
            s.prop.clear();
        }
        // The build list comes from aux2.x, rounded to the nearest integer.
        if (s.kind == 10) {
            ItemStack[] what = buildItems((int) Math.round(s.aux2.x));
            for (int i = 0; i < s.props.length; i++) {
                // Slots past the end of the chosen list are cleared. With the three-item device
                // list, slots 3 and 4 end up empty. Each filled slot gets the seed id + i, so the
                // seeds differ between slots.
                if (i < what.length && what[i] != null) {
                    this.items.updateForTopItem(s.props[i], what[i], ItemDisplayContext.GROUND, entity.level(), null, entity.getId() + i);
                } else {
                    s.props[i].clear();
                }
            }
        }
        // kind 3/4 draw offset to their target; kind 5 resolves its aim
        if (s.kind == 3 || s.kind == 4) { s.off = s.to; s.hidden = entity.proxy() && RailFx.inSight(entity); }
        else if (s.kind == 5) RailFx.aim(s, partialTicks);
    }

    /**
     * Always reporting visible, together with affectedByCulling returning false, keeps the effect
     * submitted when the entity's own position is off-screen. Pillars and rings can reach hundreds
     * of blocks from that position.
     */
    @Override
    public boolean shouldRender(OrbitalBeam entity, Frustum f, double x, double y, double z, float pt) {
        return true; // always draw
    }

    @Override
    protected boolean affectedByCulling(OrbitalBeam entity) { return false; }

    @Override
    public void submit(State s, PoseStack ps, SubmitNodeCollector c, CameraRenderState cam) {
        // The base submit runs first, then the beam effect is added on top of it.
        super.submit(s, ps, c, cam);
        draw(s, ps, c, cam);
    }

    /** Dispatches to the effect for the state's kind; skipped in the shadow pass and outside the kind's lifetime. */
    public static void draw(State s, PoseStack ps, SubmitNodeCollector c, CameraRenderState cam) {
        // No geometry is submitted during a shader shadow pass, so the effects cast no shadows
        // there.
        if (ShaderCompat.shadowPass()) return;
        // Negative times and times past the kind's total length draw nothing, so every effect
        // below can assume 0 <= t <= length.
        if (s.t < 0 || s.t > BeamTiming.length(s.kind)) return;
        // Only the three effects in this class read the Ctx. The helper classes receive the raw
        // arguments.
        Ctx k = new Ctx(s, ps, c, cam);
        switch (s.kind) {
            case 0 -> watcher(k);
            case 1 -> sky(k);
            case 3, 4, 5 -> RailFx.draw(s, ps, c, cam);
            case 6, 7 -> OmniFx.draw(s, ps, c, cam);
            case 8, 9 -> ReclaimFx.draw(s, ps, c, cam);
            case 10 -> BuildFx.draw(s, ps, c, cam);
            // Kind 2 and any kind without a case of its own use the strike effect.
            default -> strike(k);
        }
    }

    /** One frame's shared drawing state for the effects below. */
    static final class Ctx {
        /**
         * The fields are fixed for one frame. The lambdas below read them when the collector runs
         * the geometry callback.
         */
        final State s;
        final PoseStack ps;
        final SubmitNodeCollector col;
        /** Camera position relative to the effect origin. */
        final Vec3 cam;
        /**
         * Billboard axes taken from the camera orientation, so flares and glows face the viewer.
         */
        final Vector3f right;
        final Vector3f up;
        /** True = draw lit solid geometry; false = the translucent path. */
        final boolean solid;
        /** Per-entity animation clock, phase-shifted by id. */
        final float age;

        /**
         * With no extra offset, the effect origin is the entity position itself.
         */
        Ctx(State s, PoseStack ps, SubmitNodeCollector col, CameraRenderState cam) {
            this(s, ps, col, cam, Vec3.ZERO);
        }

        /** @param off extra offset of the effect origin from the entity position */
        Ctx(State s, PoseStack ps, SubmitNodeCollector col, CameraRenderState cam, Vec3 off) {
            this.s = s; this.ps = ps; this.col = col;
            // The camera position minus the origin, so geometry built in origin-relative
            // coordinates can orient ribbons and pillars toward the viewer.
            this.cam = cam.pos.subtract(s.x + off.x, s.y + off.y, s.z + off.z);
            this.right = FxDraw.right(cam.orientation);
            this.up = FxDraw.up(cam.orientation);
            this.solid = FxDraw.solidFx();
            // The id shifts each entity's clock so that overlapping beams do not flicker in step.
            // For example, id 2 adds 26 ticks of phase.
            this.age = s.ageInTicks + s.id * 13f;
        }

        /** Submits custom geometry at the given order. */
        void draw(int order, RenderType type, SubmitNodeCollector.CustomGeometryRenderer r) {
            // The effects use orders 1, 2, 3 and 5. Glows and rune discs go on 1, dark layers on
            // 2, and most bright cores, rings and flares on 3.
            col.order(order).submitCustomGeometry(ps, type, r);
        }

        /** Horizontal offset from the origin toward the camera. */
        Vec3 towardCam(double by) {
            // The vertical part is dropped, so the result stays in the ground plane. If the camera
            // is almost straight above the origin, the length falls below 1e-4 and a zero offset
            // is returned instead of dividing by nearly zero. For example, cam (3, 10, 4) with by
            // 0.08 gives (0.048, 0, 0.064).
            Vec3 d = new Vec3(cam.x, 0, cam.z);
            double l = d.length();
            return l < 1e-4 ? Vec3.ZERO : d.scale(by / l);
        }
    }

    /**
     * X and Z span the horizontal plane, so annuli drawn with them lie flat on the ground.
     */
    private static final Vector3f X = new Vector3f(1, 0, 0);
    private static final Vector3f Z = new Vector3f(0, 0, 1);

    /** Solid sphere, skipped when too small to see. */
    private static void ball(Ctx c, int order, Vec3 at, float r, int color) {
        // Spheres with a radius of 0.02 or less are skipped. The sphere spins with the entity
        // clock.
        if (r > 0.02F) c.draw(order, FxDraw.SOLID,(pose,buf) -> FxDraw.sphere(pose, buf, at, r, c.age * 0.07F, 0.35F, color, 8, 12));
    }

    private static int light(float r, float g, float b, float k) { return FxDraw.light(r, g, b, k); }

    /**
     * Cubic ease-out clamped to the range 0 to 1. For example, 0.5 gives 1 - 0.125 = 0.875, so
     * rings move fast early and slow near their final size.
     */
    private static float easeOut(float x) {
        x = Mth.clamp(x, 0f, 1f);
        return 1f - (1f - x) * (1f - x) * (1f - x);
    }

    /**
     * Orbital strike (default kind): telegraph circle, falling pillar, impact flash and core,
     * shockwave rings, lightning and a scorched crater.
     */
    private static void strike(Ctx c) {
        // All offsets are relative to the entity position. Heights are in blocks and times in
        // ticks.
        State s = c.s;
        float p = s.power;
        // Timing always comes from kind 2, even when an unlisted kind reaches this method.
        int fire = BeamTiming.fireAt(2);
        float t = s.t;
        // u is negative before impact. Every block after the early return below assumes it is 0 or
        // more.
        float u = t - fire;   // >0 after impact
        float top = 320f;
        // The telegraph stays 4 ticks past impact while its alpha factor 1 - u/4 falls. At u = 2,
        // that factor is 0.5.
        if (u < 4) { // telegraph circle, closing shortly after impact
            // Fades in over the first 12 ticks.
            float a = FxDraw.smooth(t / 12f) * (u < 0 ? 1f : 1f - u / 4f);
            float squeeze = FxDraw.smooth(t / fire);
            // The outer ring shrinks from 12p to 7p as squeeze rises from 0 to 1. The inner ring
            // stays at 3.6p.
            float rOut = (12f - 5f * squeeze) * p; // outer ring closes in
            float rIn = 3.6f * p;
            // Integer division groups the ticks in threes. Ticks 0 to 2 give full strength, ticks
            // 3 to 5 give 0.7 + 0.3 * squeeze, and the pattern repeats. Only the translucent path
            // uses it.
            float strobe = Mth.floor(t) / 3 % 2 == 0 ? 1f : 0.7f + 0.3f * squeeze;
            // The solid path has no alpha to fade, so its rings get thinner as a falls.
            if (c.solid) {
                c.draw(3, FxDraw.SOLID,(pose,buf) -> {
                    FxDraw.annulus(pose, buf, new Vec3(0, 0.12, 0), X, Z,
                        rOut - 0.18f * a, rOut, 64, 1f, t * 0.05f, light(0.35f, 0.9f, 1f, 1f));
                    FxDraw.annulus(pose, buf, new Vec3(0, 0.13, 0), X, Z,
                        rIn - 0.12f * a, rIn, 48, 1f, -t * 0.09f, light(0.6f, 1f, 1f, 1f));
                    // four spokes binding the two rings
                    for (int i = 0; i < 4; i++) {
                        // The spokes turn at the same rate as the outer ring, 0.05 rad per tick.
                        float ang = i * Mth.HALF_PI + t * 0.05f;
                        Vec3 d = new Vec3(Mth.cos(ang), 0, Mth.sin(ang));
                        Vec3[] strut = { d.scale(rIn + 0.6f).add(0, 0.14, 0), d.scale(rOut - 0.6f).add(0, 0.14, 0) };
                        FxDraw.ribbon(pose, buf, strut, new float[] { 0.12f * a, 0.12f * a }, null, light(0.5f, 1f, 1f, 1f), c.cam, 1f, 0f);
                    }
                    // thin guide pillar before impact
                    if (u < 0) {
                        // Pillar arguments are x, bottom y, top y, z and width, so this guide line
                        // runs from the ground to the top.
                        FxDraw.pillar(pose, buf, 0, 0, top, 0, 0.1f * a, c.cam, light(0.6f, 1f, 1f, 1f), light(0.4f, 0.8f, 1f, 1f));
                    }
                });
            } else {
                c.draw(3, FxDraw.RING.get(),(pose,buf) -> {
                    FxDraw.annulus(pose, buf, new Vec3(0, 0.12, 0), X, Z,
                        rOut - 0.7f, rOut, 64, 8f, t * 0.05f, light(0.35f, 0.9f, 1f, 1.3f * a * strobe));
                    FxDraw.annulus(pose, buf, new Vec3(0, 0.13, 0), X, Z,
                        rIn - 0.45f, rIn, 48, 6f, -t * 0.09f, light(0.6f, 1f, 1f, 1.1f * a));
                });
                c.draw(1, FxDraw.RUNE.get(),(pose,buf) -> FxDraw.disc(pose, buf, 0, 0.1, 0, 9f * p, t * 0.03f, light(0.3f, 0.8f, 1f, 1.1f * a)));
                // a star high above flares up just before the drop
                float wind = FxDraw.smooth((t - 10f) / (fire - 10f)) * (u < 0 ? 1f : 0f);
                // wind rises from t = 10 to the fire tick and is forced to 0 once u reaches 0, so
                // the star above appears only before impact.
                if (wind > 0.01f) {
                    c.draw(3, FxDraw.FLARE.get(),(pose,buf) -> FxDraw.billboard(pose, buf, new Vec3(0, 150, 0), c.right, c.up,
                        3f + 9f * wind, t * 0.2f, light(0.7f, 0.95f, 1f, 1.6f * wind)));
                }
                // thin guide pillar and ground glow before impact
                if (u < 0) {
                    // The guide pillar wobbles through sin(1.7t) and thickens as squeeze rises.
                    float wWall = (0.22f + 0.12f * Mth.sin(t * 1.7f)) * (0.6f + 0.4f * squeeze);
                    c.draw(3, FxDraw.STREAK.get(),(pose,buf) -> FxDraw.pillar(pose, buf, 0, 0, top, 0, wWall, c.cam,
                        light(0.6f, 1f, 1f, 1.1f * a), light(0.4f, 0.8f, 1f, 0.3f * a)));
                    c.draw(1, FxDraw.GLOW.get(), (pose,buf) -> {
                        FxDraw.billboard(pose, buf, new Vec3(0, 0.6, 0), c.right, c.up, 2f + 3f * squeeze, t * 0.1f, light(0.4f, 0.9f, 1f, 0.8f * a));
                    });
                }
            }
        }
        // Everything below only draws at or after impact.
        if (u < 0) return;
        // k stays 1 during the hold, then fades out over 30 ticks. It scales the pillar sizes and
        // alphas.
        int hold = BeamTiming.holdFor(2);
        float k = u < hold ? 1f : 1f - FxDraw.smooth((u - hold) / 30f);
        // the pillar's lower end drops from the top to the ground
        float front = top * (1f - FxDraw.smooth(u / 2f));
        // The flicker factor changes once per whole tick of the clock and stays between 0.88 and 1
        // if hash returns values from 0 to 1.
        float steady = 0.88f + 0.12f * FxDraw.hash(Mth.floor(c.age) * 0.37f);
        // The core gets a 1.25x boost at impact that falls to 1 by u = 6. At u = 3, charge is
        // 1.125.
        float charge = 1f + 0.25f * Math.max(0f, 1f - u / 6f);
        if (k > 0.01f) {
            // The core and shell widths flicker with steady, while the broad flood glow does not.
            float pCore = 3.6f * p * k * steady * charge;
            float pShell = 9.5f * p * k * steady;
            float pFlood = 30f * p * k;
            if (c.solid) {
                c.draw(3, FxDraw.SOLID,(pose,buf) -> {
                    // shell tube, then a bright core nudged toward the camera so it reads in front
                    FxDraw.pillar(pose, buf, 0, front, top, 0, pShell * 0.4f, c.cam,
                        light(0.35f, 0.85f, 1f, 1f), light(0.3f, 0.7f, 1f, 1f));
                    // The core is shifted 0.08 blocks toward the camera so the bright core draws
                    // in front of the shell in solid mode.
                    Vec3 off = c.towardCam(0.08);
                    FxDraw.pillar(pose, buf, off.x, front, top, off.z, pCore * 0.55f, c.cam,
                        light(1f, 1f, 1f, 1f), light(0.9f, 0.97f, 1f, 1f));
                });
            } else {
                c.draw(1, FxDraw.GLOW.get(), (pose,buf) -> {
                    FxDraw.pillar(pose, buf, 0, front, top, 0, pFlood, c.cam,
                        light(0.25f, 0.55f, 1f, 0.55f * k), light(0.2f, 0.4f, 1f, 0.15f * k));
                });
                c.draw(3, FxDraw.STREAK.get(),(pose,buf) -> {
                    FxDraw.pillar(pose, buf, 0, front, top, 0, pShell, c.cam,
                        light(0.4f, 0.9f, 1f, 1.6f * k), light(0.35f, 0.75f, 1f, 0.7f * k));
                    FxDraw.pillar(pose, buf, 0, front, top, 0, pCore, c.cam,
                        light(1f, 1f, 1f, 2.4f * k), light(0.9f, 0.97f, 1f, 1.2f * k));
                    FxDraw.pillar(pose, buf, 0, front, top, 0, pCore * 0.4f, c.cam,
                        light(1f, 1f, 1f, 2f * k), light(1f, 1f, 1f, 1.5f * k));
                });
                // glow billboards stacked up the lower part of the pillar, flickering
                c.draw(1, FxDraw.GLOW.get(), (pose,buf) -> {
                    // 18 glows at evenly spaced fractions from 0 to 1. Their size shrinks from 11p
                    // to 5p toward the top, and they re-randomise every two ticks of the clock.
                    for (int i = 0; i < 18; i++) {
                        float fi = i / 17f;
                        // The stack starts 2 blocks above the lower end and spans at most 90
                        // blocks, or less while the pillar is still short.
                        float by = front + 2f + fi * Math.min(90f, top - front);
                        float size = (11f - 6f * fi) * p * k * (0.8f + 0.2f * FxDraw.hash(i * 2.3f + Mth.floor(c.age * 0.5f)));
                        FxDraw.billboard(pose, buf, new Vec3(0, by, 0), c.right, c.up, size, i * 0.9f + c.age * 0.03f,
                            light(0.45f + 0.4f * fi, 0.85f + 0.1f * fi, 1f, (1.1f - 0.6f * fi) * k));
                    }
                });
            }
        }
        // impact flash
        if (u < 14) {
            // The flash fades linearly over 14 ticks. At u = 7, a is 0.5.
            float a = 1f - u / 14f;
            if (c.solid) {
                ball(c, 3, new Vec3(0, 1.5, 0), 5.5f * p * a, light(1f, 1f, 1f, 1f));
            } else {
                c.draw(3, FxDraw.FLARE.get(), (pose,buf) -> {
                    FxDraw.billboard(pose, buf, new Vec3(0, 2f, 0), c.right, c.up, 34f * p * a, u * 0.05f, light(1f, 1f, 1f, 2f * a));
                });
                c.draw(5, FxDraw.SOFT, (pose,buf) -> {
                    FxDraw.billboard(pose, buf, new Vec3(0, 3f, 0), c.right, c.up,
                        60f * p * (0.5f + 0.5f * a), 0, FxDraw.shade(0.8f, 0.95f, 1f, 0.55f * a * a));
                });
            }
        }
        // impact core sphere, with an outer halo on the translucent path
        if (u < 24) {
            // The radius grows over 5 ticks up to 8p. The solid path also shrinks it after tick 8
            // because it cannot fade. The translucent path keeps the size and fades through a.
            float r = 8f * p * FxDraw.smooth(u / 5f) * (c.solid ? 1f - FxDraw.smooth((u - 8f) / 16f) : 1f);
            // Alpha holds until u = 6 and then eases out by u = 24, the limit of this block.
            float a = 1f - FxDraw.smooth((u - 6f) / 18f);
            if (r > 0.05f) {
                // The centre rises by 0.3r, so a larger core sits higher above the ground.
                c.draw(3, FxDraw.SOLID,(pose,buf) -> FxDraw.sphere(pose, buf, new Vec3(0, 1.0 + r * 0.3, 0), r, c.age * 0.06f,
                    0.3f, c.solid ? light(0.85f, 0.95f, 1f, 1f) : FxDraw.shade(0.92f, 0.98f, 1f, 0.85f * a), 10, 16));
                if (!c.solid) {
                    float r2 = r * 1.45f;
                    // The halo is 1.45 times the core radius, spins the other way and is drawn at
                    // order 5.
                    c.draw(5, FxDraw.SOLID,(pose,buf) -> FxDraw.sphere(pose, buf, new Vec3(0, 1.0 + r * 0.3, 0), r2,
                        -c.age * 0.04f, 0.2f, FxDraw.shade(0.45f, 0.8f, 1f, 0.3f * a), 10, 16));
                }
            }
        }
        // shockwave rings: two ground rings and a rising ring
        if (u < 30) {
            // Each ring expands to full size with easeOut. At u = 12, r1 is 44p * 0.875 = 38.5p.
            float r1 = 44f * p * easeOut(u / 24f);
            float r2 = 26f * p * easeOut(u / 15f);
            float a1 = 1f - FxDraw.smooth(u / 30f);
            float a2 = 1f - FxDraw.smooth(u / 18f);
            // The rising ring climbs from 3 to 49 blocks over 20 ticks while its radius grows from
            // 4p to 13p.
            float hh = 3f + 46f * easeOut(u / 20f);
            float hr = (4f + 9f * easeOut(u / 20f)) * p;
            if (c.solid) {
                c.draw(3, FxDraw.SOLID,(pose,buf) -> {
                    FxDraw.annulus(pose, buf, new Vec3(0, 0.3, 0), X, Z, Math.max(0f, r1 - 0.9f * a1), r1, 96,
                        1f, 0f, light(0.45f, 0.9f, 1f, 1f));
                    // Once a2 is almost 0, the solid path drops the inner and rising rings
                    // entirely, because solid bands cannot fade.
                    if (a2 > 0.02f) {
                        FxDraw.annulus(pose, buf, new Vec3(0, 0.35, 0), X, Z, Math.max(0f, r2 - 0.6f * a2), r2,
                            72, 1f, 0f, light(1f, 1f, 1f, 1f));
                        FxDraw.annulus(pose, buf, new Vec3(0, hh, 0), X, Z, Math.max(0f, hr - 0.4f * a2), hr, 48,
                            1f, 0f, light(0.5f, 0.95f, 1f, 1f));
                    }
                });
            } else {
                c.draw(3, FxDraw.RING.get(),(pose,buf) -> {
                    FxDraw.annulus(pose, buf, new Vec3(0, 0.3, 0), X, Z, Math.max(0f, r1 - 6f), r1 + 1f, 96,
                        10f, 0f, light(0.45f, 0.9f, 1f, 1.6f * a1));
                    FxDraw.annulus(pose, buf, new Vec3(0, 0.35, 0), X, Z, Math.max(0f, r2 - 3.5f), r2 + 0.5f, 72,
                        8f, 0f, light(1f, 1f, 1f, 1.4f * a2));
                    FxDraw.annulus(pose, buf, new Vec3(0, hh, 0), X, Z, Math.max(0f, hr - 2f), hr, 48, 4f,
                        0f, light(0.5f, 0.95f, 1f, 1.2f * a2));
                });
            }
        }
        // lightning bolts from the pillar down to the ground, reseeded every two ticks
        if (u < 26) {
            float a = 1f - FxDraw.smooth(u / 26f);
            // The seed changes every two ticks, so the bolts jump to new shapes. The id keeps
            // different entities apart. At u = 5 and id 4, the seed is 2 * 31 + 4 = 66.
            int seed = Mth.floor(u / 2f) * 31 + s.id;
            c.draw(3, c.solid ? FxDraw.SOLID : FxDraw.STREAK.get(),(pose,buf) -> {
                for (int i = 0; i < 7; i++) {
                    float h = FxDraw.hash(seed + i * 7.1f);
                    float ang = FxDraw.hash(seed * 0.3f + i * 3.3f) * Mth.TWO_PI;
                    // Each bolt starts on the column between 4 and 44 blocks up and ends at a
                    // ground point 6p to 18p away, in a seeded direction.
                    Vec3 a0 = new Vec3(0, 4.0 + h * 40.0, 0);
                    double w = (6.0 + 12.0 * FxDraw.hash(i * 9.7f + seed)) * p;
                    Vec3 b0 = new Vec3(Math.cos(ang) * w, 0.2, Math.sin(ang) * w);
                    Vec3[] bolt = FxDraw.bolt(a0, b0, 4, 0.18f, seed + i * 1.37f);
                    float[] wb = new float[bolt.length];
                    // Every point of a bolt gets the same width. The width shrinks to 40% as a
                    // fades.
                    Arrays.fill(wb, (c.solid ? 0.1f : 0.3f) * (0.4f + 0.6f * a));
                    FxDraw.ribbon(pose, buf, bolt, wb, null, c.solid ? light(0.7f, 0.95f, 1f, 1f) : light(0.7f, 0.95f, 1f, 1.5f * a), c.cam, 1f, 0f);
                }
            });
        }
        // scorched crater with glowing rim and cracks
        if (u > 8) {
            // end is the tick count from impact to the end of kind 2's lifetime. The crater holds
            // full strength until u = 20 and then fades across the rest of that span.
            float end = BeamTiming.length(2) - fire;
            float g = 1f - FxDraw.smooth((u - 20f) / (end - 20f));
            if (g > 0.01f) {
                if (c.solid) {
                    c.draw(2, FxDraw.SOLID,(pose,buf) -> {
                        FxDraw.roundDisc(pose, buf, 0, 0.06, 0, 5f * p, 0f, 32, FxDraw.black());
                        FxDraw.annulus(pose, buf, new Vec3(0, 0.08, 0), X, Z, 5f * p, (5f + 0.5f * g) * p, 48,
                            1f, 0f, light(1f, 0.45f, 0.12f, 1f));
                    });
                } else {
                    // A dark disc of radius 6p darkens the ground under the cracks and rim.
                    c.draw(2, FxDraw.DARK,(pose,buf) -> FxDraw.disc(pose, buf, 0, 0.06, 0, 6f * p, 0.7f,
                        FxDraw.shade(0, 0, 0, 0.85f * Math.min(1f, g * 1.5f))));
                    c.draw(1, FxDraw.STREAK.get(),(pose,buf) -> {
                        for (int i = 0; i < 9; i++) {
                            // Nine cracks are spread evenly with up to 0.5 rad of jitter. They are
                            // seeded only by id and index, so a crater keeps the same cracks from
                            // frame to frame.
                            float ang = i * Mth.TWO_PI / 9f + FxDraw.hash(i * 3.7f + s.id) * 0.5f;
                            float len = (7f + 7f * FxDraw.hash(i * 1.9f + s.id)) * p;
                            Vec3 a0 = new Vec3(Mth.cos(ang) * 3f * p, 0.11, Mth.sin(ang) * 3f * p);
                            Vec3 b0 = new Vec3(Mth.cos(ang) * len, 0.11, Mth.sin(ang) * len);
                            Vec3[] crack = FxDraw.bolt(a0, b0, 3, 0.12f, s.id + i * 2.7f);
                            // keep the crack flat on the ground
                            for (int j = 0; j < crack.length; j++) {
                                // The bolt jitter can move points off the ground, so every point
                                // is pinned back to height 0.11.
                                crack[j] = new Vec3(crack[j].x, 0.11, crack[j].z);
                            }
                            float[] wc = new float[crack.length];
                            for (int j = 0; j < wc.length; j++) {
                                // Cracks taper from 0.5p at the rim toward zero at the tip. The
                                // last point gets 0.5p / length.
                                wc[j] = 0.5f * p * (1f - (float) j / wc.length);
                            }
                            // A fixed point 100 blocks overhead replaces the camera, so the ribbon
                            // faces upward and lies flat on the ground.
                            FxDraw.ribbon(pose, buf, crack, wc, null, light(1f, 0.5f, 0.15f, 1.4f * g),
                                new Vec3(0, 100, 0), 1f, 0f);
                        }
                    });
                    c.draw(1, FxDraw.RING.get(),(pose,buf) -> FxDraw.annulus(pose, buf, new Vec3(0, 0.09, 0), X, Z, 3.2f * p, 6f * p,
                        48, 6f, 0f, light(1f, 0.45f, 0.12f, 1.3f * g)));
                }
            }
        }
    }

    /** Ribbon widths: ramp up over the first sixth of the length, then flat. */
    private static float[] widths(int n, float peak) {
        // Returns n + 1 widths, one per point of an n-segment path. The factor is 0.75 at the
        // start and reaches 1 at one sixth of the length. At v = 1/12, sin(pi/4) is about 0.707,
        // its square root is about 0.841, and the result is about 0.96 times peak.
        float[] w = new float[n + 1];
        for (int i = 0; i <= n; i++) {
            float v = i / (float) n;
            w[i] = peak * (0.75f + 0.25f * (float) Math.sqrt(Math.sin(Math.min(1f, v * 6f) * Mth.HALF_PI)));
        }
        return w;
    }

    /**
     * Orbital strike kind 1: a closing iris high above, a wide falling pillar, impact flash,
     * shockwave rings, rings climbing the column and lightning.
     */
    private static void sky(Ctx c) {
        // Same structure as strike but larger in scale, using kind 1's fire and hold timing.
        State s = c.s;
        float p = s.power;
        int fire = BeamTiming.fireAt(1);
        int hold = BeamTiming.holdFor(1);
        float t = s.t;
        float u = t - fire;
        float top = 320f;
        // telegraph: the iris opens in, then fades out after impact
        float win = u < 0 ? FxDraw.smooth(t / fire) : 1f - FxDraw.smooth(u / 30f);
        if (win > 0.01f) {
            // The iris narrows from 70p to 36p by the fire tick and sits 30 blocks below the
            // pillar top.
            float r = (70f - 34f * FxDraw.smooth(t / fire)) * p;
            float y = top - 30f;
            if (c.solid) {
                c.draw(3, FxDraw.SOLID,(pose,buf) -> {
                    FxDraw.annulus(pose, buf, new Vec3(0, y, 0), X, Z,
                        r - 1.6f * win, r, 96, 1f, 0f, light(0.7f, 0.85f, 1f, 1f));
                    FxDraw.annulus(pose, buf, new Vec3(0, y + 6f, 0), X, Z,
                        r * 0.6f - 1f * win, r * 0.6f, 72, 1f, 0f, light(0.85f, 0.95f, 1f, 1f));
                    // In the solid path, the guide pillar hangs from the iris to the ground only
                    // before impact.
                    if (u < 0) FxDraw.pillar(pose, buf, 0, 0, y, 0, 0.6f * win, c.cam, light(0.8f, 0.92f, 1f, 1f), light(0.7f, 0.85f, 1f, 1f));
                });
            } else {
                c.draw(3, FxDraw.RING.get(),(pose,buf) -> {
                    FxDraw.annulus(pose, buf, new Vec3(0, y, 0), X, Z, r - 9f, r, 96, 12f, t * 0.01f, light(0.7f, 0.85f, 1f, 1.2f * win));
                    FxDraw.annulus(pose, buf, new Vec3(0, y + 6f, 0), X, Z, r * 0.6f - 5f, r * 0.6f, 72, 8f, -t * 0.015f, light(0.85f, 0.95f, 1f, win));
                });
                c.draw(1, FxDraw.RUNE.get(),(pose,buf) -> {
                    FxDraw.disc(pose, buf, 0, y + 2f, 0, r * 0.9f, t * 0.008f, light(0.55f, 0.75f, 1f, 0.7f * win));
                });
                if (u < 0) // guide pillar down from the iris
                {
                    c.draw(3, FxDraw.STREAK.get(), (pose,buf) -> {
                        FxDraw.pillar(pose, buf, 0, 0, y, 0, 1.2f + 2f * win, c.cam, light(0.8f, 0.92f, 1f, 1.2f * win), light(0.7f, 0.85f, 1f, 0.6f * win));
                    });
                }
            }
        }
        // The pillar, flash, rings and lightning below all start at impact.
        if (u < 0) return;
        // k holds at 1 through the hold, then fades over 66 ticks.
        float k = u < hold ? 1f : 1f - FxDraw.smooth((u - hold) / 66f);
        // The lower end reaches the ground over about four ticks, twice as slowly as strike.
        float front = top * (1f - FxDraw.smooth(u / 4f));
        // As warm goes from 0 to 1 over the hold, the core's red falls from 0.85 to 0.45 and its
        // green from 0.95 to 0.55, leaving a deeper blue.
        float warm = FxDraw.smooth(u / hold);            // core color deepens over the hold
        float cr = Mth.lerp(warm, 0.85f, 0.45f), cg = Mth.lerp(warm, 0.95f, 0.55f);
        // Per-tick flicker shared by the core and shell widths.
        float flick = 0.9f + 0.1f * FxDraw.hash(Mth.floor(c.age) * 0.41f);
        if (k > 0.01f) {
            // The core, shell and flood widths are 16p, 40p and 120p, roughly four times strike's.
            float pCore = 16f * p * k * flick;
            float pShell = 40f * p * k * flick;
            float pFlood = 120f * p * k;
            if (c.solid) {
                c.draw(3, FxDraw.SOLID,(pose,buf) -> {
                    // shell tube, then the core nudged toward the camera
                    FxDraw.pillar(pose, buf, 0, front, top, 0, pShell * 0.55f, c.cam,
                        light(0.35f, 0.55f, 1f, 1f), light(0.3f, 0.45f, 1f, 1f));
                    // The core is pushed 0.2 blocks toward the camera so it draws in front of the
                    // wider shell.
                    Vec3 off = c.towardCam(0.2);
                    FxDraw.pillar(pose, buf, off.x, front, top, off.z, pCore * 0.6f, c.cam,
                        light(cr, cg, 1f, 1f), light(cr, cg, 1f, 1f));
                });
            } else {
                c.draw(1, FxDraw.GLOW.get(),(pose,buf) -> {
                    FxDraw.pillar(pose, buf, 0, front, top, 0, pFlood, c.cam,
                        light(0.25f, 0.4f, 1f, 0.5f * k), light(0.2f, 0.3f, 1f, 0.2f * k));
                });
                c.draw(3, FxDraw.STREAK.get(),(pose,buf) -> {
                    FxDraw.pillar(pose, buf, 0, front, top, 0, pShell, c.cam,
                        light(0.35f, 0.55f, 1f, 1.6f * k), light(0.3f, 0.45f, 1f, 0.9f * k));
                    FxDraw.pillar(pose, buf, 0, front, top, 0, pCore, c.cam,
                        light(cr, cg, 1f, 2.4f * k), light(cr, cg, 1f, 1.5f * k));
                    FxDraw.pillar(pose, buf, 0, front, top, 0, pCore * 0.35f, c.cam,
                        light(1f, 1f, 1f, 2f * k), light(1f, 1f, 1f, 1.6f * k));
                });
                // glow billboards stacked up the pillar
                c.draw(1, FxDraw.GLOW.get(), (pose,buf) -> {
                    for (int i = 0; i < 22; i++) {
                        float fi = i / 21f;
                        // 22 glows spread over at most 200 blocks above the lower end. Their size
                        // falls from 52p to 26p toward the top.
                        float by = front + 4f + fi * Math.min(200f, top - front);
                        float size = (52f - 26f * fi) * p * k * (0.8f + 0.2f * FxDraw.hash(i * 2.9f + Mth.floor(c.age * 0.4f)));
                        FxDraw.billboard(pose, buf, new Vec3(0, by, 0), c.right, c.up, size, i * 0.7f + c.age * 0.02f,
                            light(cr * (0.6f + 0.4f * fi), cg * (0.8f + 0.2f * fi), 1f, (1f - 0.5f * fi) * k));
                    }
                });
            }
        }
        // impact flash
        if (u < 36) {
            float a = 1f - u / 36f;
            if (c.solid) {
                // The flash sphere grows in over 4 ticks while a shrinks it linearly over 36
                // ticks, so it swells and then collapses.
                ball(c, 3, new Vec3(0, 6, 0), 22f * p * a * FxDraw.smooth(u / 4f), light(0.85f, 0.93f, 1f, 1f));
            } else {
                c.draw(3, FxDraw.FLARE.get(), (pose,buf) -> {
                    FxDraw.billboard(pose, buf, new Vec3(0, 8, 0), c.right, c.up, 130f * p * a, u * 0.02f, light(0.9f, 0.95f, 1f, 2f * a));
                });
                c.draw(5, FxDraw.SOFT, (pose,buf) -> {
                    FxDraw.billboard(pose, buf, new Vec3(0, 12, 0), c.right, c.up, 240f * p, 0, FxDraw.shade(0.75f, 0.85f, 1f, 0.5f * a * a));
                });
            }
        }
        // shockwave rings: three staggered waves marching out
        c.draw(3, c.solid ? FxDraw.SOLID : FxDraw.RING.get(),(pose,buf) -> {
            // Three waves start 9 ticks apart and each lives 60 ticks. The wave for i = 2 starts
            // at u = 18, and their final radii are 160p, 120p and 80p. Waves that have not started
            // or have ended add no geometry, but the callback is still submitted every frame.
            for (int i = 0; i < 3; i++) {
                float uu = u - i * 9f;
                if (uu < 0 || uu > 60f) continue;
                float r = (160f - i * 40f) * p * easeOut(uu / 50f);
                float a = 1f - FxDraw.smooth(uu / 60f);
                if (c.solid) FxDraw.annulus(pose, buf, new Vec3(0, 0.6 + i * 0.1, 0), X, Z, Math.max(0, r - 2f * a), r, 128, 1f, 0f, light(0.55f, 0.75f, 1f, 1f));
                else FxDraw.annulus(pose, buf, new Vec3(0, 0.6 + i * 0.1, 0), X, Z, Math.max(0, r - 14f), r + 2f, 128, 16f, 0f, light(0.55f, 0.75f, 1f, 1.6f * a));
            }
            // The climbing rings run until 40 ticks after the hold ends.
            if (u < hold + 40) // rings climbing the column
            {
                for (int i = 0; i < 4; i++) {
                    // Each ring climbs 2.2 blocks per tick and wraps at 220. The rings are spaced
                    // 55 blocks apart. At u = 10 and i = 1, the height is 22 + 55 = 77.
                    float h = (u * 2.2f + i * 55f) % 220f;
                    // Alpha is 0 at the bottom and at 220, and peaks at mid-height, which hides
                    // the wrap back to 0.
                    float a = Mth.sin(h / 220f * Mth.PI) * k;
                    // The radius breathes with height between 6p and 26p and shrinks with k.
                    float r = (16f + 10f * Mth.sin(h * 0.05f + i)) * p * k;
                    if (c.solid) FxDraw.annulus(pose, buf, new Vec3(0, h, 0), X, Z, Math.max(0, r - 0.8f * a), r, 64, 1f, 0f, light(0.7f, 0.85f, 1f, 1f));
                    else FxDraw.annulus(pose, buf, new Vec3(0, h, 0), X, Z, Math.max(0, r - 5f), r, 64, 8f, h * 0.02f, light(0.7f, 0.85f, 1f, 1.2f * a));
                }
            }
        });
        // lightning from the column out to the ground, reseeded every two ticks
        if (u < hold + 20) {
            // Reseeded every two ticks, offset by id, as in strike but with a multiplier of 17.
            int seed = Mth.floor(u / 2f) * 17 + s.id;
            float a = k;
            c.draw(3, c.solid ? FxDraw.SOLID : FxDraw.STREAK.get(),(pose,buf) -> {
                for (int i = 0; i < 12; i++) {
                    float h = FxDraw.hash(seed + i * 5.3f);
                    float ang = FxDraw.hash(seed * 0.7f + i * 2.9f) * Mth.TWO_PI;
                    // Bolts start on a circle of radius 8p around the column, between 10 and 100
                    // blocks up.
                    Vec3 a0 = new Vec3(Math.cos(ang) * 8 * p, 10.0 + h * 90.0, Math.sin(ang) * 8 * p);
                    double w = (22.0 + 40.0 * FxDraw.hash(i * 4.1f + seed)) * p;
                    // The end angle is 0.4 rad past the start angle, so bolts slant around the
                    // column rather than shooting straight out.
                    Vec3 b0 = new Vec3(Math.cos(ang + 0.4) * w, 0.5, Math.sin(ang + 0.4) * w);
                    Vec3[] bolt = FxDraw.bolt(a0, b0, 5, 0.16f, seed + i * 2.11f);
                    float[] wb = new float[bolt.length];
                    Arrays.fill(wb, (c.solid ? 0.25f : 0.8f) * p * (0.4f + 0.6f * a));
                    FxDraw.ribbon(pose, buf, bolt, wb, null, c.solid ? light(0.75f, 0.88f, 1f, 1f) : light(0.75f, 0.88f, 1f, 1.6f * a), c.cam, 1f, 0f);
                }
            });
        }
    }

    /**
     * Kind 0, the watcher beam: a dark eye with spinning green rings gathers at the origin, then a
     * wavy green beam with a dark core, spiralling strands and travelling rings reaches the target.
     */
    private static void watcher(Ctx c) {
        // Works in a frame aligned to the beam: A points at the target, and u1 and u2 are
        // perpendicular to it.
        State s = c.s;
        float p = s.power;
        int fire = BeamTiming.fireAt(0);
        int hold = BeamTiming.holdFor(0);
        float t = s.t, u = t - fire;
        Vec3 end = s.to;
        double len = end.length();
        // A target at the origin has no direction, so +Z is used instead of dividing by a
        // near-zero length.
        Vec3 A = len < 1e-4 ? new Vec3(0, 0, 1) : end.scale(1 / len);
        // The helper vector is switched to X when A is almost vertical, so the cross product below
        // does not vanish.
        Vec3 B = Math.abs(A.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        // u1 and u2 are unit vectors perpendicular to A and to each other. They carry the wobble,
        // the strands and the ring planes.
        Vec3 u1 = A.cross(B).normalize(), u2 = A.cross(u1).normalize();

        // gather: the eye opens before firing and closes after
        float open = u < 0 ? FxDraw.smooth(t / fire) : 1f - FxDraw.smooth(u / 10f);
        // The eye fills in over the wind-up and fades over 10 ticks after firing.
        if (open > 0.01f) {
            // The eye grows from 0.25p to 1.5p as it opens.
            float r = (0.25f + 1.25f * open) * p; // eye radius
            float s0 = c.age * 0.12f;
            // The first ring lies in a vertical plane through the up axis that turns with s0. The
            // second ring's plane tilts and turns the opposite way at 1.3 times the speed.
            Vector3f b1 = new Vector3f(Mth.cos(s0), 0, Mth.sin(s0)), c1 = new Vector3f(0.0F, 1.0F, 0.0F),
                b2 = new Vector3f(Mth.cos(-s0 * 1.3f), Mth.sin(-s0 * 1.3f) * 0.5f, 0.6f).normalize(),
                c2 = new Vector3f(b2).cross(new Vector3f(0.0F, 1.0F, 0.0F)).normalize();
            // The ring radius grows from 1.4p to 3p. The second ring is drawn at 0.8 times this
            // radius.
            float rr = (1.4f + 1.6f * open) * p; // ring radius
            if (c.solid) {
                // In solid mode, the dark eye is a black sphere drawn with the ORB type at order
                // 2.
                c.draw(2, FxDraw.ORB,(pose,buf) -> FxDraw.sphere(pose, buf, Vec3.ZERO, r, s0, 0.4f, FxDraw.black(), 8, 12));
                c.draw(3, FxDraw.SOLID,(pose,buf) -> {
                    // two rotating rings around the eye
                    FxDraw.annulus(pose, buf, Vec3.ZERO, b1, c1, rr - 0.08f, rr, 48, 1f, 0f, light(0.55f, 1f, 0.35f, 1f));
                    FxDraw.annulus(pose, buf, Vec3.ZERO, b2, c2, rr * 0.8f - 0.07f, rr * 0.8f, 48, 1f, 0f, light(0.85f, 1f, 0.75f, 1f));
                });
            } else {
                c.draw(2, FxDraw.DARK,(pose,buf) -> FxDraw.billboard(pose, buf, Vec3.ZERO, c.right, c.up, r, s0, FxDraw.shade(0, 0, 0, 0.95f)));
                c.draw(1, FxDraw.GLOW.get(),(pose,buf) -> {
                    FxDraw.billboard(pose, buf, Vec3.ZERO, c.right, c.up, r * 3.2f, -s0, light(0.55f, 1f, 0.35f, 1.4f * open));
                    FxDraw.billboard(pose, buf, Vec3.ZERO, c.right, c.up, r * 6f, s0, light(0.3f, 0.8f, 0.2f, 0.6f * open));
                });
                c.draw(3, FxDraw.FLARE.get(),(pose,buf) -> FxDraw.billboard(pose, buf, Vec3.ZERO, c.right, c.up, r * 2.2f, s0 * 0.5f, light(0.75f, 1f, 0.6f, 0.9f * open)));
                c.draw(3, FxDraw.RING.get(),(pose,buf) -> {
                    FxDraw.annulus(pose, buf, Vec3.ZERO, b1, c1, rr - 0.4f, rr, 48, 6f, s0, light(0.55f, 1f, 0.35f, 1.2f * open));
                    FxDraw.annulus(pose, buf, Vec3.ZERO, b2, c2, rr * 0.8f - 0.3f, rr * 0.8f, 48, 6f, -s0, light(0.85f, 1f, 0.75f, open));
                });
            }
        }
        // The beam itself only exists from the fire tick on.
        if (u < 0) return;
        // k holds through the hold, then fades over 24 ticks. Once it drops to 0.01 or less,
        // nothing else is drawn.
        float k = u < hold ? 1f : 1f - FxDraw.smooth((u - hold) / 24f);
        if (k <= 0.01f) return;
        // The beam reaches its full length over about three ticks.
        float ext = FxDraw.smooth(u / 3f); // how far the beam has reached along its length

        // beam axis with a wobble that vanishes at both ends
        int n = 28;
        // There are n + 1 points for n segments, matching the widths() array length.
        Vec3[] axis = new Vec3[n + 1];
        for (int i = 0; i <= n; i++) {
            float fi = i / (float) n;
            // The wobble is scaled by the triangle 1 - |2fi - 1|, which is 0 at both ends and 1 at
            // the midpoint, so the beam stays attached to the origin and the target.
            double wob = 0.12 * Mth.sin(fi * 17 + c.age * 0.9f) * (1 - Math.abs(2 * fi - 1));
            // Points are spaced along len * ext, so the whole wavy axis stretches out as the beam
            // extends.
            axis[i] = A.scale(len * ext * fi).add(u1.scale(wob)).add(u2.scale(wob * 0.6));
        }
        // cAxis and tAxis are the axis run through FxDraw.nudge with the camera, using 0.03 and
        // 0.06. The larger offset goes to the thin highlight, drawn at order 3 above the dark core
        // at order 2.
        Vec3[] cAxis = FxDraw.nudge(axis, c.cam, 0.03);
        float steady = 0.9f + 0.1f * FxDraw.hash(Mth.floor(c.age) * 0.53f);
        float[] wO = widths(n, 3.4f * p * k * steady), wM = widths(n, 1.4f * p * k), wC = widths(n, 0.7f * p * k);
        // The highlight width stays at least 30% of its peak while k fades.
        float[] wT = widths(n, (c.solid ? 0.12f : 0.2f) * p * Math.max(0.3f, k));
        Vec3[] tAxis = FxDraw.nudge(axis, c.cam, 0.06);
        if (c.solid) {
            // The solid outer ribbon uses its own 1.7p peak rather than wO.
            c.draw(1, FxDraw.SOLID,(pose,buf) -> FxDraw.ribbon(pose, buf, axis, widths(n, 1.7f * p * k * steady), null, light(0.5f, 1f, 0.32f, 1f), c.cam, 1f, 0));
            c.draw(2, FxDraw.SOLID,(pose,buf) -> FxDraw.ribbon(pose, buf, cAxis, wC, null, FxDraw.black(), c.cam, 1f, 0));
            c.draw(3, FxDraw.SOLID,(pose,buf) -> FxDraw.ribbon(pose, buf, tAxis, wT, null, light(0.95f, 1f, 0.9f, 1f), c.cam, 1f, 0));
        } else {
            // The translucent glow ribbon's last two arguments are 0.25 and -age * 0.08, while the
            // other ribbons here pass 1 and 0.
            c.draw(1, FxDraw.SMOKE_GLOW.get(),(pose,buf) -> FxDraw.ribbon(pose, buf, axis, wO, null, light(0.5f, 1f, 0.32f, 1.4f * k), c.cam, 0.25f, -c.age * 0.08f));
            c.draw(1, FxDraw.STREAK.get(),(pose,buf) -> FxDraw.ribbon(pose, buf, axis, wM, null, light(0.8f, 1f, 0.7f, 1.5f * k), c.cam, 1f, 0));
            c.draw(2, FxDraw.DARK,(pose,buf) -> FxDraw.ribbon(pose, buf, cAxis, wC, null, FxDraw.shade(0, 0, 0, 0.96f), c.cam, 1f, 0));
            c.draw(3, FxDraw.STREAK.get(),(pose,buf) -> FxDraw.ribbon(pose, buf, tAxis, wT, null, light(1f, 1f, 1f, 1.8f * k), c.cam, 1f, 0));
        }

        // two strands spiralling around the beam
        c.draw(3, c.solid ? FxDraw.SOLID : FxDraw.STREAK.get(),(pose,buf) -> {
            // The two strands are half a turn apart.
            for (int j = 0; j < 2; j++) {
                int m = 64;
                Vec3[] path = new Vec3[m + 1];
                for (int i = 0; i <= m; i++) {
                    float fi = i / (float) m;
                    // The twist grows with the beam's length at 0.9 rad per block and scrolls with
                    // the entity clock.
                    double rot = fi * len * 0.9 - c.age * 0.45 + j * Math.PI;
                    // The strand radius swells from 0.6 to 1.0 times 1.3p * k at mid-beam.
                    double rr = 1.3 * p * k * (0.6 + 0.4 * Math.sin(fi * Math.PI));
                    path[i] = A.scale(len * ext * fi).add(u1.scale(Math.cos(rot) * rr)).add(u2.scale(Math.sin(rot) * rr));
                }
                FxDraw.ribbon(pose, buf, path, widths(m, (c.solid ? 0.1f : 0.28f) * p), null, c.solid ? light(0.7f, 1f, 0.5f, 1f) : light(0.6f, 1f, 0.45f, 1.2f * k), c.cam, 1f, 0);
            }
        });
        // rings travelling along the beam, only where it has already reached
        c.draw(3, c.solid ? FxDraw.SOLID : FxDraw.RING.get(),(pose,buf) -> {
            // The ring planes are perpendicular to the beam.
            Vector3f ra = new Vector3f((float) u1.x, (float) u1.y, (float) u1.z);
            Vector3f rb = new Vector3f((float) u2.x, (float) u2.y, (float) u2.z);
            for (int i = 0; i < 4; i++) {
                // Four rings cycle every 24 ticks, 6 ticks apart. At u = 10 and i = 1, the ring
                // sits at (16 % 24) / 24, about 0.667 of the length.
                float fi = ((u + i * 6f) % 24f) / 24f;
                // A ring past the beam's current reach is skipped, so rings only travel along the
                // part already drawn.
                if (fi > ext) continue;
                float r = (1.3f + 1.6f * fi) * p * k;
                float a = Mth.sin(fi * Mth.PI);
                Vec3 at = A.scale(len * fi);
                if (c.solid) FxDraw.annulus(pose, buf, at, ra, rb, r - 0.1f * a, r, 32, 1f, 0f, light(0.6f, 1f, 0.45f, 1f));
                else FxDraw.annulus(pose, buf, at, ra, rb, r - 0.5f, r, 32, 4f, 0f, light(0.6f, 1f, 0.45f, 1.3f * a * k));
            }
        });

        // impact burst once the beam reaches the target
        if (ext > 0.95f) {
            // The burst starts once the beam is over 95% extended and flickers once per tick.
            float burst = (0.85f + 0.15f * FxDraw.hash(Mth.floor(c.age) * 0.9f)) * k;
            if (c.solid) ball(c, 3, end, 2.4f * p * burst, light(0.8f, 1f, 0.7f, 1f));
            else {
                c.draw(3, FxDraw.FLARE.get(),(pose,buf) -> FxDraw.billboard(pose, buf, end, c.right, c.up, 9f * p * burst, c.age * 0.07f, light(0.8f, 1f, 0.7f, 1.6f * k)));
                c.draw(1, FxDraw.GLOW.get(),(pose,buf) -> FxDraw.billboard(pose, buf, end, c.right, c.up, 18f * p * burst, 0f, light(0.45f, 1f, 0.3f, 0.9f * k)));
            }
        }

        // muzzle flash at the origin
        if (u < 10) {
            // The muzzle flash lasts 10 ticks after firing, on the translucent path only.
            float f = 1f - u / 10f;
            if (!c.solid) c.draw(3, FxDraw.FLARE.get(),(pose,buf) -> FxDraw.billboard(pose, buf, Vec3.ZERO, c.right, c.up, 5f * p * f, 0, light(0.9f, 1f, 0.85f, 2f * f)));
        }
    }

}
