// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.fabricmc.fabric.api.client.rendering.v1;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;


@FunctionalInterface
public interface ArmorRenderer {
    Map<Item, Factory> FACTORIES = new LinkedHashMap<>();

    static void register(Factory factory, Item... items) {
        // A second registration for an item silently replaces the first here, whereas Fabric
        // throws when an item already has an armor renderer.
        for (Item i : items) FACTORIES.put(i, factory);
    }

    void render(PoseStack matrices, SubmitNodeCollector queue, ItemStack stack, HumanoidRenderState render, EquipmentSlot slot, int light,
                HumanoidModel<HumanoidRenderState> contextModel);

    @FunctionalInterface
    interface Factory {
        ArmorRenderer createArmorRenderer(EntityRendererProvider.Context context);
    }
}
