package net.zensalio.client;

import net.minecraft.client.Camera;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.platform.client.ViewportEvent;

/**
 * Overworld fog: colour is pulled toward grey and dimmed with local darkness, tinted by the
 * flesh ambience and the launch burn; fog distance shrinks in the dark and opens up as
 * {@link CutsceneClient#clearSky} rises. Inside blood the fog is a close red wall.
 */
public final class ClientAtmosphere {
    private ClientAtmosphere() {}

    /**
     * darkness 0 (fully lit here) .. 1 (pitch black). eased softly so lighting
     * changes don't pop. updated in {@link #onFogColor}.
     */
    private static float darkness = 0f;

    public static void register() {
        ViewportEvent.ComputeFogColor.listen(ClientAtmosphere::onFogColor);
        ViewportEvent.RenderFog.listen(ClientAtmosphere::onRenderFog);
    }

    private static boolean inOverworld(Camera cam) {
        Entity e = cam.entity();
        return e != null && e.level().dimension() == Level.OVERWORLD;
    }

    /** true when the camera is submerged in blood (source or flowing) */
    private static boolean inBlood(Camera cam) {
        Entity e = cam.entity();
        if (e == null) return false;
        Vec3 eye = cam.position();
        BlockPos bp = BlockPos.containing(eye);
        FluidState fs = e.level().getFluidState(bp);
        // Being in the blood block is not enough; the eye must also be below that block's fluid
        // surface.
        return (fs.is(ModRegistry.BLOOD.get()) || fs.is(ModRegistry.FLOWING_BLOOD.get()))
                && eye.y < bp.getY() + fs.getHeight(e.level(), bp);
    }

    public static void onFogColor(ViewportEvent.ComputeFogColor e) {
        // inside blood: flat dark red
        if (inBlood(e.getCamera())) {
            e.setRed(0.22f);
            e.setGreen(0.010f);
            e.setBlue(0.015f);
            return;
        }
        if (!inOverworld(e.getCamera())) return;
        // local brightness at the camera drives the darkness target
        Entity ent = e.getCamera().entity();
        int block = ent.level().getMaxLocalRawBrightness(e.getCamera().blockPosition());
        // Light is clamped to 0..15: level 15 gives 0 darkness and level 0 gives 1.
        float targetDark = 1f - Math.min(15, Math.max(0, block)) / 15f;
        // Each fog-colour call closes 2% of the gap, so darkness follows light changes over many
        // frames.
        darkness += (targetDark - darkness) * 0.02f;

        // desaturate toward grey (keeping a little hue), then dim, then a faint cold tint
        float r = e.getRed(), g = e.getGreen(), b = e.getBlue();
        float lum = (r + g + b) / 3f;
        float keepColor = 0.20f;                       // how much hue survives
        // Dimming runs from 0.55 when fully lit down to 0.15 in full dark.
        float dim = 0.55f - darkness * 0.40f;          // darkness floor
        // Per-channel factors of 0.92, 0.96 and 1.02 give the faint cold tint.
        e.setRed((lum + (r - lum) * keepColor) * dim * 0.92f);
        e.setGreen((lum + (g - lum) * keepColor) * dim * 0.96f);
        e.setBlue((lum + (b - lum) * keepColor) * dim * 1.02f);

        // flesh ambience pulls the fog toward dark red
        float amb = FleshAmbience.amount() * 0.65f;
        if (amb > 0.005f) {
            e.setRed(e.getRed() + (0.26f - e.getRed()) * amb);
            e.setBlue(e.getBlue() + (0.045f - e.getBlue()) * amb);
            e.setGreen(e.getGreen() + (0.035f - e.getGreen()) * amb);
        }
        // the launch burn tints the fog while it is active
        float[] burn = LaunchFx.fogTint();
        if (burn != null) {
            // burn[0..2] is the target colour and burn[3] the blend weight toward it.
            e.setRed(e.getRed() + (burn[0] - e.getRed()) * burn[3]);
            e.setGreen(e.getGreen() + (burn[1] - e.getGreen()) * burn[3]);
            e.setBlue(e.getBlue() + (burn[2] - e.getBlue()) * burn[3]);
        }
    }

    public static void onRenderFog(ViewportEvent.RenderFog e) {
        // inside blood you can barely see a few blocks
        if (inBlood(e.getCamera())) {
            e.setNearPlaneDistance(0f);
            e.setFarPlaneDistance(3.5f);
            return;
        }
        if (!inOverworld(e.getCamera())) return;
        // 64 blocks when lit down to ~18 in the dark, shortened further by flesh ambience
        float end = (64f - darkness * 46f) * (1f - 0.35f * FleshAmbience.amount());
        // a clearing sky opens the fog toward full distance
        float clear = CutsceneClient.clearSky(e.getPartialTick());
        // At clear = 1 the fog reaches 1024 blocks.
        if (clear > 0f) end = Mth.lerp(clear, end, 1024f);
        // This can only pull the far plane closer; it never extends past the incoming distance.
        if (e.getFarPlaneDistance() > end) e.setFarPlaneDistance(end);
        // The near plane is never left positive.
        e.setNearPlaneDistance(Math.min(e.getNearPlaneDistance(), 0f));
    }

}
