// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client;

import net.minecraft.server.level.ParticleStatus;

/**
 * Plain fields with fixed defaults and no options file; getEffectiveRenderDistance returns
 * renderDistance unchanged, with no cap from the server's view distance as in the real client.
 */
public class Options {
    public int fov = 70;
    public int renderDistance = 12;
    public CameraType cameraType = CameraType.FIRST_PERSON;
    public final KeyMapping keyAttack = new KeyMapping("key.attack");
    private final OptionInstance<Double> screenEffectScale = new OptionInstance<>(1.0);
    private final OptionInstance<Double> fovEffectScale = new OptionInstance<>(1.0);
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);
    private final OptionInstance<Boolean> hideSplashTexts = new OptionInstance<>(false);
    private final OptionInstance<Boolean> hideLightningFlash = new OptionInstance<>(false);

    public int getEffectiveRenderDistance() { return renderDistance; }

    public CameraType getCameraType() { return cameraType; }

    public OptionInstance<Double> screenEffectScale() { return screenEffectScale; }

    public OptionInstance<Double> fovEffectScale() { return fovEffectScale; }

    public OptionInstance<ParticleStatus> particles() { return particles; }

    public OptionInstance<Boolean> hideSplashTexts() { return hideSplashTexts; }

    public OptionInstance<Boolean> hideLightningFlash() { return hideLightningFlash; }
}
