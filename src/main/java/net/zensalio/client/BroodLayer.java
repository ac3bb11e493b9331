package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.zensalio.ZensaLio;
import net.zensalio.client.model.RigModel;
import net.zensalio.entity.Brood;

/**
 * A shared parasite cluster layered onto a {@code rig} model of a brood-hosted mob. The sac swells with
 * the Brood, pods and a neck growth join it as the Brood deepens, and a glow pass pulses over it.
 *
 * <p>With {@code auto} set the cluster is seated on the largest of the model's body parts, measured from
 * its baked cubes. Otherwise it is seated on the model's {@code "chest"} with a per-model
 * {@code [dx,dy,dz,scale]} trim from {@link #FIT}.</p>
 */
public class BroodLayer extends RenderLayer<CreepyRenderState, RigModel> {

    private static final Identifier TEX = ZensaLio.id("textures/entity/parasite_host.png");
    private static final RenderType TYPE = RenderTypes.entityCutout(TEX);
    /** Full-bright glow pass drawn over each part. */
    private static final Glow GLOW = Glow.of(ZensaLio.id("textures/entity/parasite_host_glow.png"));

    /**
     * Per-model manual fit: {@code [dx,dy,dz, scale]} from the model's chest. Models not listed use
     * {@link #PLAIN}.
     */
    private static final Map<String, float[]> FIT = Map.ofEntries(
            Map.entry("infected_breacher",     new float[]{0f, 0f, 0.42f, 1.00f}),
            Map.entry("infected_operator",     new float[]{0f, 0f, 0.42f, 1.00f}),
            Map.entry("infected_sniper",       new float[]{0f, 0f, 0.42f, 1.00f}),
            Map.entry("infected_squad_leader", new float[]{0f, 0f, 0.42f, 1.00f}),
            Map.entry("infected_soldier",      new float[]{0f, 0f, 0.25f, 1.00f}),
            Map.entry("infected_heavy",        new float[]{0f, 0f, 0.65f, 1.05f}),
            Map.entry("infected_hazmat",       new float[]{0f, 0f, 0.40f, 1.00f}),
            Map.entry("infected_police",       new float[]{0f, 0f, 0.12f, 1.00f}),
            Map.entry("bloater",               new float[]{0f, 1.00f, 0.00f, 1.05f}),
            Map.entry("screamer",              new float[]{0f, -0.30f, 0.00f, 1.00f}),
            Map.entry("brute",                 new float[]{0f, 0.70f, 1.90f, 1.60f}));
    /** Fallback for an unlisted model: no offset, unit scale. */
    private static final float[] PLAIN = {0, 0, 0, 1};

    private final float[] fit;        // manual offset+scale, used only when !auto
    private final boolean auto;       // auto-fit: derive the seat + scale from the host model's own geometry

    private final ModelPart sac;
    /** The three pods that swell on the sac as the Brood deepens. */
    private final ModelPart[] growth = new ModelPart[3];
    /** The growth seated on the host's neck, from the {@code host_neck_growth} part. */
    private final ModelPart neckGrowth;

    private static final float FRONT_Y = -3.3F;
    private static final float FRONT_Z = 2.0F;

    /** Manual seat: the cluster sits on the model's chest with its {@link #FIT} trim. */
    public BroodLayer(RenderLayerParent<CreepyRenderState, RigModel> parent,
                      EntityRendererProvider.Context ctx, String model) {
        this(parent, ctx, model, false);
    }

    /**
     * @param model    the model id, looked up in {@link #FIT} for the manual seat.
     * @param autoFit  {@code true} seats the cluster on the host model's largest body part, sized from its
     *                 extent; {@code false} keeps the manual seat.
     */
    public BroodLayer(RenderLayerParent<CreepyRenderState, RigModel> parent,
                      EntityRendererProvider.Context ctx, String model, boolean autoFit) {
        super(parent);
        this.auto = autoFit;
        // Every part of the cluster comes from one baked layer. A part missing from it is left
        // null and skipped at draw time, and a missing sac means nothing is drawn.
        ModelPart root = ctx.bakeLayer(Act2Renderers.PARASITE_HOST);
        this.sac = find(root, "host_sac");
        for (int i = 0; i < 3; i++) this.growth[i] = find(root, "host_growth_" + i);
        this.neckGrowth = find(root, "host_neck_growth");
        this.fit = FIT.getOrDefault(model, PLAIN);
    }

    /** A named part: a direct child, else a child of any descendant. */
    private static ModelPart find(ModelPart root, String name) {
        // getAllParts also yields the root, hence the root check below. The first descendant
        // holding the name wins, and null comes back when none does.
        if (root.hasChild(name)) return root.getChild(name);
        for (ModelPart child : root.getAllParts()) {
            if (child != root && child.hasChild(name)) return child.getChild(name);
        }
        return null;
    }

    @Override
    public void submit(PoseStack pose, SubmitNodeCollector js, int light,
                       CreepyRenderState state, float yRot, float xRot) {
        // Below 0.001 the Brood counts as absent. Without a sac there is nothing to seat the rest
        // on.
        if (state.brood <= 0.001f || state.isInvisible || sac == null) return;
        RigModel host = getParentModel();
        // auto-fit seats on whichever largest part this model has; manual seats on its named "chest".
        if (auto ? !findBody(host) : host.opt("chest") == null) return;

        float b = state.brood;
        float age = state.time;
        int overlay = LivingEntityRenderer.getOverlayCoords(state, 0f);
        // a sharp periodic heartbeat, and a faster heave while bursting
        float pulse = (float) Math.pow(Math.max(0f, Mth.sin(age * 0.26f)), 6);
        // While bursting this runs 0..1 at 1.9 rad per tick, about one heave every 3.3 ticks.
        float burst = state.broodBursting ? (0.5f + 0.5f * Mth.sin(age * 1.9f)) : 0f;
        float grow = (0.22f + 0.78f * FxDraw.smooth(b)) * (1f + 0.07f * pulse + 0.22f * burst
                + (state.broodBursting ? 0.12f : 0f)); // while bursting the cluster swells further
        // The argument is 0 at Brood 0.45 and 1 at Brood 1, so the pods start past the midpoint.
        float pods = FxDraw.smooth((b - 0.45f) / 0.55f);
        // the neck growth only appears late in the Brood
        float neck = FxDraw.smooth((b - 0.7f) / 0.3f);
        // a spent cluster is tinted a dull ash and gets no glow
        int tint = state.broodSpent ? ARGB.colorFromFloat(1f, 0.42f, 0.30f, 0.36f) : -1;
        // no glow while spent or in a shader shadow pass; it fades out as the host dies
        boolean shadow = ShaderCompat.shadowPass();
        // Dying fades the glow linearly over 20 ticks: at 10 it is halved, and from 20 on it is
        // zero.
        float glow = (state.broodSpent || shadow) ? 0f : ((0.55f + 0.30f * pulse + 0.40f * burst)
                * (state.dying > 0f ? (1f - Mth.clamp(state.dying / 20f, 0f, 1f)) : 1f));
        int g = ARGB.colorFromFloat(1f, glow, glow, glow);

        // The auto seat draws only the sac. Pods and the neck growth are drawn on the manual seat
        // alone.
        if (auto) {
            pose.pushPose();
            placeOnBody(host, pose); // seat the cluster on the model's own largest part, sized to fit
            grownAbout(pose, sac, grow, state.broodSpent ? 0.55f : 1f);
            if (state.broodBursting) {
                pose.rotate(Axis.ZP, 0.06f * Mth.sin(age * 2.7f));
                pose.rotate(Axis.XP, 0.05f * Mth.sin(age * 2.1f + 1f));
            }
            draw(pose, js, sac, light, overlay, tint, g, glow);
            pose.popPose();
            return;
        }

        pose.pushPose();
        host.translateTo("chest", pose);
        // FIT offsets are in model pixels, and dividing by 16 gives blocks, so 0.42 px is about
        // 0.026 blocks.
        pose.translate(fit[0] / 16f, fit[1] / 16f, fit[2] / 16f);
        pose.scale(fit[3], fit[3], fit[3]);

        // the sac, grown about its own pivot so it swells in place; flattened once spent.
        pose.pushPose();
        grownAbout(pose, sac, grow, state.broodSpent ? 0.55f : 1f);
        if (state.broodBursting) {
            pose.rotate(Axis.ZP, 0.06f * Mth.sin(age * 2.7f));
            pose.rotate(Axis.XP, 0.05f * Mth.sin(age * 2.1f + 1f));
        }
        draw(pose, js, sac, light, overlay, tint, g, glow);
        pose.popPose();

        // the sac's three pods bulge as the Brood deepens, pulsing with the heartbeat.
        if (pods > 0.001f) {
            for (int i = 0; i < 3; i++) {
                if (growth[i] == null) continue;
                pose.pushPose();
                float swell = 1f + 0.05f * pulse;
                grownAbout(pose, growth[i], pods * swell, 1f); // each pod grows in place on the sac
                draw(pose, js, growth[i], light, overlay, tint, g, glow);
                pose.popPose();
            }
        }
        // Closing the chest seat here lets the neck growth start from the host's own pose.
        pose.popPose();

        // the neck growth, seated on the model's own "neck" part and grown about its own pivot.
        if (neck > 0.001f && neckGrowth != null && host.opt("neck") != null) {
            pose.pushPose();
            host.translateTo("neck", pose);
            // The neck growth takes the model's FIT scale but none of its chest offset.
            pose.scale(fit[3], fit[3], fit[3]);
            grownAbout(pose, neckGrowth, neck, 1f);
            draw(pose, js, neckGrowth, light, overlay, tint, g, glow);
            pose.popPose();
        }
    }

    // ---------------------------------------------------------------- by state

    /** The shown Brood level, kept per entity so the cluster eases toward its target instead of popping on. */
    private static final Map<Integer, float[]> SHOWN = new HashMap<>(); // [shown, lastTime]

    /** Copy the entity's Brood stage into the render state, smoothing the shown size over time. */
    public static void extract(LivingEntity le, CreepyRenderState state) {
        // Entities outside the vanilla kinds always read as stage 0 here.
        int s = Brood.vanillaKind(le) ? Brood.stage(le) : 0;
        if (s <= 0) {
            state.brood = 0f;
            state.broodBursting = false;
            state.broodSpent = false;
            // Dropping the entry means a later Brood starts from its target rather than a stale
            // size.
            if (!SHOWN.isEmpty()) SHOWN.remove(le.getId());
            return;
        }
        // stages 1..cap map onto 0.12..1
        int cap = 20;
        // s=1 gives 0.12, s=10 about 0.54, and s=20 and above, including burst and spent, gives 1.
        float target = (s >= cap) ? 1f : (0.12f + 0.88f * (s - 1) / (float) (cap - 1));
        float[] c = SHOWN.get(le.getId());
        if (c == null) {
            // The map is static and keyed by entity id. Past 512 entries it is emptied wholesale,
            // and every entity then restarts at its target.
            if (SHOWN.size() > 512) SHOWN.clear();
            // A first sighting starts at the target, so only later stage changes ease.
            SHOWN.put(le.getId(), new float[]{target, state.ageInTicks});
            c = SHOWN.get(le.getId());
        }
        // The clamp keeps a backwards clock from reversing the ease and a long gap from jumping
        // straight to the target.
        float dt = Mth.clamp(state.ageInTicks - c[1], 0f, 5f);
        c[1] = state.ageInTicks;
        // Each tick closes 12% of the gap. At the 5-tick cap it closes 60%.
        c[0] += (target - c[0]) * Math.min(1f, dt * 0.12f);
        state.brood = c[0];
        // Stages 21 and 22 mean bursting and spent, and both still show at full size.
        state.broodBursting = s == 21;
        state.broodSpent = s == 22;
    }

    // ---------------------------------------------------------------- auto-seat

    /**
     * Find and memoize the host's largest body part by volume of its own cubes, checked in priority order.
     * An empty box is memoized when none is found, so the cluster is then never drawn.
     */
    private String autoBone;
    private float[] autoBox; // {minX,minY,minZ,maxX,maxY,maxZ} of the autoBone part

    /**
     * The result is memoized per layer instance, so the first host model seen decides the seat for
     * every later call.
     */
    private boolean findBody(RigModel host) {
        if (autoBox != null) return autoBox.length == 6;
        String[] priority = {"abdomen", "torso", "chest", "body", "hips"};
        float bestVol = 0f;
        for (String name : priority) {
            ModelPart part = host.opt(name);
            if (part == null) continue;
            // The box starts inverted, so a part with no cubes of its own keeps min above max and
            // scores zero volume.
            float[] box = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
            part.visit(new PoseStack(), (pose, path, index, cube) -> {
                if (!path.isEmpty()) return; // the part's own cubes only, not its children's
                box[0] = Math.min(box[0], cube.minX);
                box[1] = Math.min(box[1], cube.minY);
                box[2] = Math.min(box[2], cube.minZ);
                box[3] = Math.max(box[3], cube.maxX);
                box[4] = Math.max(box[4], cube.maxY);
                box[5] = Math.max(box[5], cube.maxZ);
            });
            float vol = box[0] < box[3] ? (box[3] - box[0]) * (box[4] - box[1]) * (box[5] - box[2]) : 0f;
            if (vol > bestVol) { // strict > : amid equal volumes the priority order stays the tiebreaker
                bestVol = vol;
                autoBone = name;
                autoBox = box;
            }
        }
        // The empty array marks that the search found nothing, so later calls return false without
        // searching again.
        if (autoBox == null) autoBox = new float[0];
        return autoBox.length == 6;
    }

    /**
     * Seat the cluster on the found part: an upright part gets it on its back face, a flat one gets it
     * centred and turned a quarter about X; then a fit scale from the part's extent and a fixed offset.
     */
    private void placeOnBody(RigModel host, PoseStack pose) {
        float[] box = autoBox;
        // All extents are in model pixels.
        float sx = box[3] - box[0], sy = box[4] - box[1], sz = box[5] - box[2];
        float cx = (box[0] + box[3]) * 0.5f;
        host.translateTo(autoBone, pose);
        float fit;
        // Equal height and depth counts as upright.
        if (sy >= sz) {
            // upright part: centred over X, part way up, on its +Z face
            fit = Mth.clamp(Math.min(sx, Math.min(sy, 12f)) / 14f, 0.35f, 1.4f);
            // The seat is 0.3 px inside the +Z face and 45% up the capped height, so 5.4 px above
            // the bottom for a 12 px part.
            pose.translate(cx / 16f, (box[1] + Math.min(sy, 12f) * 0.45f) / 16f, (box[5] - 0.3f) / 16f);
        } else {
            // flat part: centred on it, rotated a quarter turn about X
            fit = Mth.clamp(Math.min(sx, sz) / 15f, 0.35f, 1.4f);
            pose.translate(cx / 16f, (box[1] + 0.3f) / 16f, ((box[2] + box[5]) * 0.5f + sz * 0.08f) / 16f);
            pose.rotate(Axis.XP, Mth.HALF_PI);
        }
        pose.scale(fit, fit, fit);
        // These are 3.3 and 2 model pixels in blocks. They come after the fit scale, so the offset
        // shrinks and grows with the cluster.
        pose.translate(0f, 0.20625f, -0.125f);
    }

    /** Scale a growth part about its own pivot rather than the model origin, so it swells in place. */
    private static void grownAbout(PoseStack pose, ModelPart part, float scale, float flatten) {
        float px = part.x / 16f;
        float py = part.y / 16f;
        float pz = part.z / 16f;
        // Moving to the pivot, scaling and moving back keeps the pivot fixed. Flatten squashes
        // only Y, to 0.55 for a spent sac.
        pose.translate(px, py, pz);
        pose.scale(scale, scale * flatten, scale);
        pose.translate(-px, -py, -pz);
    }

    private void draw(PoseStack pose, SubmitNodeCollector js, ModelPart part, int light,
                      int overlay, int tint, int glowColor, float glow) {
        js.submitModelPart(part, pose, TYPE, light, overlay, null, tint);
        if (glow > 0.01f) {
            // The glow pass is lit at full block and sky light with no hurt overlay, and it is
            // submitted in a later order than the base pass.
            js.order(1).submitModelPart(part, pose, GLOW.get(), 0xF000F0, OverlayTexture.NO_OVERLAY, null, glowColor);
        }
    }
}
