// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client;

public class Options {
    public int fov = 70;
    public int renderDistance = 12;

    public int getEffectiveRenderDistance() { return renderDistance; }
}
