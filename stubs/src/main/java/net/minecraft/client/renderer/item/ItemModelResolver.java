// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemModelResolver {
    /**
     * Unlike Minecraft, which clears the state and builds model layers, this only stores stack and
     * context.
     */
    public void updateForTopItem(ItemStackRenderState out, ItemStack stack, ItemDisplayContext context, Level level, LivingEntity owner, int seed) {
        out.stack = stack;
        out.context = context;
    }

    public void updateForLiving(ItemStackRenderState out, ItemStack stack, ItemDisplayContext context, LivingEntity entity) {
        updateForTopItem(out, stack, context, entity.level(), entity, entity.getId());
    }

    public void updateForNonLiving(ItemStackRenderState out, ItemStack stack, ItemDisplayContext context, Entity entity) {
        updateForTopItem(out, stack, context, entity.level(), null, entity.getId());
    }
}
