// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.renderer.entity.layers.EquipmentLayerRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    class Context {
        private final EntityModelSet modelSet;
        /**
         * Each context builds its own resolvers and renderers here, where Minecraft hands every
         * context the shared ones owned by the game.
         */
        private final ItemModelResolver itemModelResolver = new ItemModelResolver();
        private final BlockModelResolver blockModelResolver = new BlockModelResolver();
        private final EquipmentLayerRenderer equipmentRenderer = new EquipmentLayerRenderer();
        private final net.minecraft.client.renderer.PlayerSkinRenderCache playerSkinRenderCache = new net.minecraft.client.renderer.PlayerSkinRenderCache();

        public Context(EntityModelSet modelSet) { this.modelSet = modelSet; }

        public EntityModelSet getModelSet() { return modelSet; }

        public ModelPart bakeLayer(ModelLayerLocation layer) { return modelSet.bakeLayer(layer); }

        public ItemModelResolver getItemModelResolver() { return itemModelResolver; }

        public BlockModelResolver getBlockModelResolver() { return blockModelResolver; }

        public EquipmentLayerRenderer getEquipmentRenderer() { return equipmentRenderer; }

        public net.minecraft.client.renderer.PlayerSkinRenderCache getPlayerSkinRenderCache() { return playerSkinRenderCache; }
    }
}
