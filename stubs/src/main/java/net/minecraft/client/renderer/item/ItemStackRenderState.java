// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** An item to draw: drawn as a flat square. */
public class ItemStackRenderState {
    ItemStack stack = ItemStack.EMPTY;
    ItemDisplayContext context;

    public void clear() { stack = ItemStack.EMPTY; }

    public boolean isEmpty() { return stack.isEmpty(); }

    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
        if (isEmpty()) return;
        collector.submitCustomGeometry(poseStack, RenderTypes.entityCutout(null), (pose, vc) -> {
            for (int i = 0; i < 4; i++) vc.addVertex(pose, (i & 1) - 0.5F, (i >> 1) - 0.5F, 0).setColor(-1).setLight(light).setOverlay(overlay);
        });
    }
}
