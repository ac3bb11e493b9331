// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.renderer.entity;

public final class TntRenderer {
    private TntRenderer() {
    }

    public static float getSwellAmount(float fuse) {
        float f = 1.0F - fuse / 10.0F;
        f = Math.clamp(f, 0.0F, 1.0F);
        f *= f;
        return f * f * 0.3F;
    }

    public static boolean isLit(float fuse) { return (int) fuse / 5 % 2 == 0; }
}
