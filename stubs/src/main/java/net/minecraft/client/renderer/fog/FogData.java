// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.renderer.fog;

public class FogData {
    public float environmentalStart, environmentalEnd;
    public float renderDistanceStart, renderDistanceEnd;
    public float skyEnd, cloudEnd;
}
