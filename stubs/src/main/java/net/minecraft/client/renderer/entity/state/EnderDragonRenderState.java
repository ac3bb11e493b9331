// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.phys.Vec3;

public class EnderDragonRenderState extends EntityRenderState {
    public float flapTime, deathTime;
    public boolean hasRedOverlay;
    public Vec3 beamOffset;
    public final Sample[] history = new Sample[64];

    public record Sample(double y, float yRot) {
    }

    /** The dragon's height and yaw some steps back; steps never filled read as zero. */
    public Sample getHistoricalPos(int stepsBack) {
        Sample v = history[Math.floorMod(stepsBack, history.length)];
        return v == null ? new Sample(0, 0) : v;
    }
}
