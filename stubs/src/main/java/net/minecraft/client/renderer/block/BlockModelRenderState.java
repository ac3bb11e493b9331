// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.world.level.block.state.BlockState;

/** A block to draw: drawn as a unit cube. */
public class BlockModelRenderState {
    BlockState state;

    public void clear() { state = null; }

    public boolean isEmpty() { return state == null || state.isAir(); }

    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
        if (isEmpty()) return;
        collector.submitCustomGeometry(poseStack, RenderTypes.entityCutout(null), (pose, vc) -> {
            for (int i = 0; i < 24; i++) vc.addVertex(pose, i & 1, i >> 1 & 1, i >> 2 & 1).setColor(-1).setLight(light).setOverlay(overlay);
        });
    }
}
