// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.EquipmentClientInfo;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;

/** Draws an equipment model with the asset's texture for the layer. */
public class EquipmentLayerRenderer {
    public <S> void renderLayers(EquipmentClientInfo.LayerType layer, ResourceKey<?> asset, Model<? super S> model, S state,
                                 ItemStack stack, PoseStack poseStack, SubmitNodeCollector collector, int light, int outlineColor) {
        renderLayers(layer, asset, model, state, stack, poseStack, collector, light, null, outlineColor, 0);
    }

    public <S> void renderLayers(EquipmentClientInfo.LayerType layer, ResourceKey<?> asset, Model<? super S> model, S state, ItemStack stack,
                                 PoseStack poseStack, SubmitNodeCollector collector, int light, Identifier textureOverride, int outlineColor, int order) {
        // Minecraft reads the asset's layer list and adds dye tint, trims and enchantment glint;
        // this stub builds one texture path and draws it untinted.
        Identifier id = asset.identifier();
        Identifier texture = id.withPath("textures/entity/equipment/" + layer.name().toLowerCase(java.util.Locale.ROOT) + "/" + id.getPath() + ".png");
        if (textureOverride != null) texture = textureOverride;
        collector.order(order).submitModel(model, state, poseStack, RenderTypes.entityCutout(texture), light, OverlayTexture.NO_OVERLAY, -1, null, outlineColor);
    }
}
