// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.renderer.fog;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import org.joml.Vector4f;

/** Works out the fog's colour and distances for a frame. */
public class FogRenderer {
    public void computeFogColor(Camera camera, float partialTicks, ClientLevel level, int renderDistance, float darkenWorldAmount, Vector4f dest) {
        dest.set(0.75F * (1.0F - darkenWorldAmount), 0.85F * (1.0F - darkenWorldAmount), 1.0F * (1.0F - darkenWorldAmount), 1.0F);
    }

    public FogData setupFog(Camera camera, int renderDistanceInChunks, DeltaTracker deltaTracker, float darkenWorldAmount, ClientLevel level) {
        FogData data = new FogData();
        float far = renderDistanceInChunks * 16.0F;
        data.environmentalStart = data.renderDistanceStart = far - Math.clamp(far / 10.0F, 4.0F, 64.0F);
        data.environmentalEnd = data.renderDistanceEnd = data.skyEnd = data.cloudEnd = far;
        return data;
    }
}
